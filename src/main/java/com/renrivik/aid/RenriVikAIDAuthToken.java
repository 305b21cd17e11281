/*
 * OAuth access token that also carries the numeric group id returned with it at sign-in.
 */
package com.renrivik.aid;

import com.atlassian.id.oauth2.response.BaseAIDAuthToken;

public class RenriVikAIDAuthToken extends BaseAIDAuthToken {

  private final int groupId;

  public RenriVikAIDAuthToken(String accessToken, int groupId) {
    super(accessToken);

    this.groupId = groupId;
  }

  public int getGroupId() {
    return groupId;
  }
}
