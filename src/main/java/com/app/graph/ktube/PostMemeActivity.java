package com.app.graph.ktube;

import android.support.v7.app.AppCompatActivity;

public class PostMemeActivity extends AppCompatActivity {
}
