/*
 * Names the states an upload can be in; no transitions are enforced here.
 */
package com.renrivik.api;

public enum UploadState {
  NEW,
  ACTIVE,
  COMPLETE,
  CANCELLED,
  FAILED
}
