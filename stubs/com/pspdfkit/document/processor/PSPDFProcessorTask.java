/*
 * Stand-in for the PDF renderer SDK (not served): a processing job for PSPDFProcessor.
 */
package com.pspdfkit.document.processor;

public class PSPDFProcessorTask {
}
