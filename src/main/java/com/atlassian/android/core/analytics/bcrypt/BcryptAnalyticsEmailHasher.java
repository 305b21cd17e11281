package com.atlassian.android.core.analytics.bcrypt;

import com.atlassian.android.core.analytics.utils.StringUtils;
import com.atlassian.android.core.logging.Sawyer;

import org.mindrot.jbcrypt.BCrypt;

/**
 * Hashes an email with bcrypt. The salt is the hashing instructions read by the
 * {@link HashingInstructionsReader}, so every install hashes the same email to the same value.
 * The email is cleaned first ({@link EmailUtils#cleanEmail(String)}). Returns null when the email
 * is not valid or no instructions can be read.
 */
public class BcryptAnalyticsEmailHasher implements AnalyticsEmailHasher {

    private static final String TAG = "BcryptEmailHasher";

    /**
     * Path of the instructions, relative to the reader's location. The file holds the bcrypt salt,
     * for example "$2a$10$" followed by 22 salt characters.
     */
    static final String INSTRUCTIONS_FILE = "bcrypt_salt";

    private final HashingInstructionsReader instructionsReader;

    public BcryptAnalyticsEmailHasher(HashingInstructionsReader instructionsReader) {
        this.instructionsReader = instructionsReader;
    }

    @Override
    public String hash(String email) throws Exception {
        String cleanEmail = EmailUtils.cleanEmail(email);
        if (cleanEmail == null) {
            return null;
        }

        String salt = instructionsReader.readInstructions(INSTRUCTIONS_FILE);
        if (StringUtils.isBlank(salt)) {
            Sawyer.d(TAG, "No hashing instructions available");
            return null;
        }

        return BCrypt.hashpw(cleanEmail, salt);
    }
}
