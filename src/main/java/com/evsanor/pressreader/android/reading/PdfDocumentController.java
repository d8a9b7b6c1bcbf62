package com.evsanor.pressreader.android.reading;

/**
 * Stand-in for the page renderer, which this app does not include: the pages of an issue as
 * pictures. The reader hands the flow none; the flow's code passes one along and releases it.
 */
public class PdfDocumentController {
    public boolean released;

    public void release() {
        released = true;
    }
}
