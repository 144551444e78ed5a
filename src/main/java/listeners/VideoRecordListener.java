/*
 * Callbacks for each stage of a recording: prepare, start, pause, resume and stop. A recording
 * ends with a finished file or with an error, abort or cancel. The record button's press, release
 * and idle states are reported too.
 */
package listeners;

import java.io.File;

// Steps of a video recording on the camera screen
public interface VideoRecordListener {

    void onRecordPrepared();

    void onRecordError(int error);

    void onRecordAborted();

    void onRecordCancelled();

    void onRecordStart();

    void onRecordStop();

    void onRecordPause();

    void onRecordReset();

    void onRecordResume();

    void onRecordFinished(File file);

    void onRecordPress();

    void onRecordRelease();

    void onRecordIdle();
}
