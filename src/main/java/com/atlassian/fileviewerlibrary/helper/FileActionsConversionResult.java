/*
 * Categories conversionResultForFilename uses to tell callers whether a file needs conversion, and
 * into what.
 */
package com.atlassian.fileviewerlibrary.helper;

public enum FileActionsConversionResult {

    FILE_CONVERSION_RESULT_IMAGE,

    FILE_CONVERSION_RESULT_VIDEO,

    FILE_CONVERSION_RESULT_PDF,

    FILE_CONVERSION_RESULT_NO_CONVERSION_POSSIBLE,

    FILE_CONVERSION_RESULT_NO_CONVERSION_NECESSARY

}
