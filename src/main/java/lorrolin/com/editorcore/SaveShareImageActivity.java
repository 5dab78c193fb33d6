/*
 * On creation writes the effected bitmap from StoreManager to a new file from
 * Utils.getOutputMediaFile, then shows the picture and its path. isImagePNG decides both the
 * extension and the compress format. When writing fails, a toast shows the error message and both
 * views keep their layout defaults.
 */
package lorrolin.com.editorcore;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorrolin.common.StoreManager;
import com.lorrolin.common.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The save screen that the save_share_image_activity_path string names: writes the effected
 * bitmap to a new picture file and shows the saved picture and its path.
 */
public class SaveShareImageActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save_share_image);
        Bitmap bitmap = StoreManager.getCurrentEffecdedBitmap(this);
        File file = Utils.getOutputMediaFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The PNG format is lossless and ignores the quality value; for JPEG, 100 is the
            // highest quality.
            bitmap.compress(Utils.isImagePNG ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            return;
        }
        ((ImageView) findViewById(R.id.savedImage)).setImageBitmap(bitmap);
        ((TextView) findViewById(R.id.savedPath)).setText(file.getPath());
    }
}
