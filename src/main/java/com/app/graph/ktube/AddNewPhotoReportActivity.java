package com.app.graph.ktube;

/**
 * Adds a photo report: the same form and record as a meme, under the PhotoReport node.
 */
public class AddNewPhotoReportActivity extends PostMemeActivity {

    /**
     * Only the node differs; the form, checks and fields come from PostMemeActivity.
     */
    @Override
    protected String node() {
        return "PhotoReport";
    }
}
