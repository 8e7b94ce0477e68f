/*
 * Renders every page of a local PDF into a bitmap scaled to the screen width and stacks the
 * bitmaps in ll_pages. If the file cannot be opened, it shows a message instead.
 */
package com.pelnotra.supplieshousekeeper.activitys;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelnotra.supplieshousekeeper.R;
import com.pelnotra.supplieshousekeeper.ui.toast.ToastTip;

import java.io.File;
import java.io.IOException;

/**
 * Shows the pages of a downloaded PDF report, the local file given as the extra "path".
 */
public class LookPDFActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLayoutInflater().inflate(R.layout.activity_look_pdf, (android.view.ViewGroup) findViewById(R.id.rl_container));
        setTopBarTitle("检测报告");
        hideTopBarOperateName();
        LinearLayout ll_pages = findViewById(R.id.ll_pages);
        File file = new File(getIntent().getStringExtra("path"));
        // try-with-resources closes the renderer, and closing the renderer also closes the file
        // descriptor it was given.
        try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY))) {
            int width = getResources().getDisplayMetrics().widthPixels;
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // The height keeps the page's aspect ratio, using integer division. Example: a
                // 1080 px wide screen and a 612 x 792 page give 1080 * 792 / 612 = 1397 px.
                Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                // Pages are drawn over white; otherwise any area the page does not paint stays
                // transparent.
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // Each page must be closed before the next openPage, because the renderer allows
                // only one open page at a time.
                page.close();
                ImageView iv_page = new ImageView(this);
                iv_page.setImageBitmap(bitmap);
                ll_pages.addView(iv_page);
            }
        } catch (IOException | RuntimeException e) {
            ToastTip.show("无法打开文件");
        }
    }
}
