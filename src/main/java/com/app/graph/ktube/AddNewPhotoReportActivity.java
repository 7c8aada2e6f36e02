package com.app.graph.ktube;

public class AddNewPhotoReportActivity extends PostMemeActivity {
}
