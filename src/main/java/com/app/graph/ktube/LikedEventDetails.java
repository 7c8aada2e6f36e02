/*
 * Adds nothing to EventDetailsActivity; it opens that screen under another class.
 */
package com.app.graph.ktube;

public class LikedEventDetails extends EventDetailsActivity {
}
