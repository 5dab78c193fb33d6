package com.lorrolin.common;

/**
 * Told when the editor screen resumes.
 */
public interface OnResumeListener {
    void onResume();
}
