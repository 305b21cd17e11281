/*
 * Contract for fetching hashing instructions text for a given file path.
 */
package com.atlassian.android.core.analytics.bcrypt;

public interface HashingInstructionsReader {

    String readInstructions(String instructionsFilePath);

}
