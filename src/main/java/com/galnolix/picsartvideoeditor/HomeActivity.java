package com.galnolix.picsartvideoeditor;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's home screen, started by SaveVideoActivity. Its content is not part of this code.
 */
public class HomeActivity extends AppCompatActivity {
}
