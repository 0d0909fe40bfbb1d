package com.example.dslrcamera.activity;

/** The screen for every home option but "blur": for now it shows the cropped picture as MainActivity does. */
public class ShapeBlurActivity extends MainActivity {
}
