/*
 * Builds a RenriVikAIDAuthToken from the OAuth redirect by pairing the access token supplied by
 * the base extractor with the group_id query parameter of the redirect URI.
 */
package com.renrivik.aid;

import android.net.Uri;

import com.atlassian.id.android.util.AssertionUtils;
import com.atlassian.id.oauth2.response.BaseAIDAuthTokenExtractor;

public class RenriVikAIDAuthTokenExtractor extends BaseAIDAuthTokenExtractor<RenriVikAIDAuthToken> {

  private static final String QUERY_PARAM_GROUP_ID = "group_id";

  public RenriVikAIDAuthTokenExtractor(String clientId, String clientSecret) {
    super(clientId, clientSecret);
  }

  @Override
  protected RenriVikAIDAuthToken doExtract(String accessToken, Uri uri) {
    return new RenriVikAIDAuthToken(accessToken, extractGroupId(uri));
  }

  /**
   * A missing or empty group_id fails the checkNotEmpty assertion. A non-numeric value makes
   * parseInt throw NumberFormatException.
   */
  private int extractGroupId(Uri uri) {
    return Integer.parseInt(
        AssertionUtils.checkNotEmpty(uri.getQueryParameter(QUERY_PARAM_GROUP_ID), "'groupId' is missing from OAuth token"));
  }
}
