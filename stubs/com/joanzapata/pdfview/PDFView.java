/*
 * Stand-in for com.joanzapata.pdfview.PDFView (android-pdfview, not served by any registry here): a plain View for
 * the layout that holds it; the app opens its PDFs in an outside viewer and calls nothing on it. Not the vendor's
 * code.
 */
package com.joanzapata.pdfview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class PDFView extends View {

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
