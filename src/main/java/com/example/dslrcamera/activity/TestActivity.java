/*
 * Lets the user pick a gallery image or open the camera, then prepares the picked image for
 * cropping and passes the cropped result on to an editing screen. The path for a picked image runs
 * from the adapter's click callback to convertFileToByteArray, which reads the file and hands its
 * bytes to scaleImage; scaleImage shows a blocking spinner and starts scaleImageBG. On a
 * background thread, scaleImageBG writes the bytes to disk, decodes, downscales and EXIF-rotates
 * them, and rewrites the file through saveImage, which launches UCrop. The crop result comes back
 * in onActivityResult, and the shape_blur flag chosen from the launch intent decides which
 * activity receives the cropped URI. The progress dialog and the bitmaps are fields shared between
 * the UI thread and the task.
 */
package com.example.dslrcamera.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.dslrcamera.R;
import com.example.dslrcamera.adapter.ImageAdapter;
import com.example.dslrcamera.callback.OnClickCallback;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.network.AdsClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class TestActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Passed to no method here; onClick resets it to 111 before asking for storage permission.
     */
    private int STORAGE_PERMISSION_CODE = 111;
    private ImageView btnBack;
    private LinearLayout main;
    private RecyclerView recyclerView;
    /**
     * Written on the background thread by scaleImageBG: the decoded source, then the scaled and
     * rotated copy handed to saveImage.
     */
    Bitmap bmp;
    Bitmap rotatedBitmap;
    ImageView bt_camera;
    ArrayList<Uri> images;
    private ImageAdapter imageAdapter;
    /**
     * Stays false when the launch extra "home_option" is "blur" and becomes true otherwise;
     * handleCropResult sends the crop to ShapeBlurActivity only when it is true, and to
     * MainActivity otherwise.
     */
    Boolean shape_blur = false;
    /**
     * Created in scaleImage and dismissed by scaleImageBG on both success and exception paths, so
     * a new pick replaces the reference.
     */
    ProgressDialog mProgressDialog;
    LinearLayout adsLayout;
    private static final String TAG = "AllImagesActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Fullscreen is requested before super.onCreate and setContentView, so the window is
        // already flagged when the content is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allimagesactivity);
        // The gallery query runs synchronously on the UI thread, and it must come before
        // setAdapter because the adapter is built around this list.
        images = new ArrayList<>(getImagesFromGallary(getApplicationContext()));
        // Views are bound first: setAdapter needs recyclerView, and the ad calls below need
        // adsLayout.
        findViews();
        setAdapter();

        // HomeActivity.adsClass is a static shared ad helper; when it already exists an
        // interstitial is shown, otherwise one is created for this activity and only starts
        // loading full-screen ads.
        if (HomeActivity.adsClass != null) {
            HomeActivity.adsClass.showFbInterstitial();
            HomeActivity.adsClass.loadFacebookNativeAd(adsLayout, true);
        } else {
            HomeActivity.adsClass = new AdsClass(TestActivity.this, "test");
            HomeActivity.adsClass.loadFacebookFullscreenAds();
            HomeActivity.adsClass.loadFacebookNativeAd(adsLayout, true);
        }

        Intent i = getIntent();
        if (i != null) {
            String value = i.getStringExtra("home_option");
            if (value.equals("blur")) {
                shape_blur = false;
            } else {
                shape_blur = true;
            }
        }

        imageAdapter.setItemClickCallback(new OnClickCallback<File, Integer>() {
            @Override
            public void onClickCallBack(File data, Integer value) {
                if (data.equals("viewAds")) {
                    Toast.makeText(TestActivity.this, "Ads View", Toast.LENGTH_SHORT).show();
                } else {
                    convertFileToByteArray(data);
                }
            }
        });

        setMyFontNormal((ViewGroup) findViewById(android.R.id.content));
    }

    private void findViews() {
        main = (LinearLayout) findViewById(R.id.main);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        bt_camera = (ImageView) findViewById(R.id.bt_camera);
        adsLayout = (LinearLayout) findViewById(R.id.adsLayout);
        btnBack.setOnClickListener(this);
        bt_camera.setOnClickListener(this);

    }

    private void setAdapter() {
        imageAdapter = new ImageAdapter(this, images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Returns file-path URIs for images in external storage, newest first by DATE_ADDED. Only the
     * DATA column is read, although ORIENTATION is also projected. If the query or any row throws,
     * the exception is swallowed and whatever was collected so far is returned. A null cursor
     * therefore also ends in an empty list.
     */
    public ArrayList<Uri> getImagesFromGallary(Context context) {
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        Uri uriToLoad;
        ArrayList<Uri> listOfAllImages = new ArrayList<Uri>();
        Cursor c = null;
        try {
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
            c = context.getApplicationContext().getContentResolver().query(uri, projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (c.moveToNext()) {
                uriToLoad = Uri.parse(c.getString(c.getColumnIndex(MediaStore.Images.Media.DATA)));

                File imageFile = new File(uriToLoad.getPath());
                String ext = FilenameUtils.getExtension(imageFile.getAbsolutePath());
                Log.e(TAG, "getImagesFromGallary: " + ext);

                // The match is case-sensitive on six exact spellings, so an extension such as
                // "Jpg" or "gif" falls to default and the image is left out.
                switch (ext) {
                    case "jpg":
                        listOfAllImages.add(uriToLoad);
                        break;

                    case "JPG":
                        listOfAllImages.add(uriToLoad);
                        break;

                    case "jpeg":
                        listOfAllImages.add(uriToLoad);
                        break;

                    case "JPEG":
                        listOfAllImages.add(uriToLoad);
                        break;

                    case "png":
                        listOfAllImages.add(uriToLoad);
                        break;

                    case "PNG":
                        listOfAllImages.add(uriToLoad);
                        break;

                    default:
                        Log.e(TAG, "GIF: " + ext);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor whether the loop finished or threw.
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return listOfAllImages;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.bt_camera:
                // Opening the camera requires read-storage permission; without it the request is
                // made and the click does nothing more.
                if (isReadStorageAllowed()) {
                    openCamera();
                } else {
                    STORAGE_PERMISSION_CODE = 111;
                    requestStoragePermission();
                }
                break;
        }
    }

    private void openCamera() {
        Intent cameraIntent = new Intent(TestActivity.this, CameraActivity.class);
        startActivity(cameraIntent);
    }

    /**
     * Reads the whole file into memory in 8 KB chunks, then starts the scale pipeline with the
     * bytes. When an IOException occurs, nothing is scaled and no dialog is shown.
     */
    public void convertFileToByteArray(File f) {
        byte[] byteArray = null;
        try {
            InputStream inputStream = new FileInputStream(f);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }
            inputStream.close();
            byteArray = bos.toByteArray();
            scaleImage(byteArray);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void scaleImage(byte[] data) {
        mProgressDialog = new ProgressDialog(TestActivity.this);
        mProgressDialog.setMessage("Please wait...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setCancelable(false);
        // mutate() gives this drawable its own state, so tinting it with colorPrimary leaves other
        // indeterminate progress drawables unchanged.
        Drawable drawable = new ProgressBar(TestActivity.this).getIndeterminateDrawable().mutate();
        drawable.setColorFilter(ContextCompat.getColor(TestActivity.this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(drawable);
        mProgressDialog.show();
        new scaleImageBG(data).execute("");
    }

    /**
     * Scales so that the larger side fits maxImageSize while keeping the aspect ratio. For
     * example, 3000x4000 with a maximum of 1920 gives ratio min(0.64, 0.48) = 0.48, which yields
     * 1440x1920.
     */
    public static Bitmap scaleDown(Bitmap realImage, float maxImageSize, boolean filter) {
        float ratio = Math.min(maxImageSize / realImage.getWidth(), maxImageSize / realImage.getHeight());
        int width = Math.round(ratio * realImage.getWidth());
        int height = Math.round(ratio * realImage.getHeight());
        return Bitmap.createScaledBitmap(realImage, width, height, filter);
    }


    /**
     * Overwrites path with a JPEG at quality 90 and only then opens the cropper on that file; if
     * writing fails the crop never starts.
     */
    private void saveImage(Bitmap finalBitmap, String path) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            startCropActivity(new File(path));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the image inside the destination size, letterboxed and centred on a new ARGB_8888
     * bitmap. For example, 400x200 into 100x100 scales by 0.25 to 100x50; its ratio 2 is at least
     * the target's ratio 1, so left = 0 and top = (100-50)/2 = 25. A non-positive size or a null
     * image is returned unchanged.
     */
    public static Bitmap scalePreserveRatio(Bitmap imageToScale, int destinationWidth, int destinationHeight) {
        Bitmap result = imageToScale;

        if ((destinationHeight > 0) && (destinationWidth > 0) && (imageToScale != null)) {
            int widthToScale = imageToScale.getWidth();
            int heightToScale = imageToScale.getHeight();
            float widthRatio = destinationWidth / (float) widthToScale;
            float heightRatio = destinationHeight / (float) heightToScale;

            // Calculate size to scale image to, to fit inside destination
            int finalScaledWidth = (int) Math.floor(widthToScale * widthRatio);
            int finalScaledHeight = (int) Math.floor(heightToScale * widthRatio);

            // If height is to big, scale to height i.s.o. width
            if ((finalScaledWidth > destinationWidth) || (finalScaledHeight > destinationHeight)) {
                finalScaledWidth = (int) Math.floor(widthToScale * heightRatio);
                finalScaledHeight = (int) Math.floor(heightToScale * heightRatio);
            }

            // Create the scaled version of the image
            Bitmap scaledImage = Bitmap.createScaledBitmap(imageToScale, finalScaledWidth, finalScaledHeight, true);

            // Create the image that will be returned
            result = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888);

            // Draw the image in the middle/centre of the destination
            Canvas canvas = new Canvas(result);

            // Calculate the x / y for centre
            float leftW = ((float) finalScaledWidth / (float) finalScaledHeight);
            float rightW = (float) destinationWidth / (float) destinationHeight;

            // The wider-than-target case is pinned to x = 0 and centred vertically; the taller
            // case is pinned to y = 0 and centred horizontally.
            float left = (leftW >= rightW) ? 0 : (float) (destinationWidth - finalScaledWidth) / 2;
            float top = (leftW < rightW) ? 0 : (float) (destinationHeight - finalScaledHeight) / 2;

            canvas.drawBitmap(scaledImage, left, top, null);
        } else {
            result = imageToScale;
        }

        return result;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees. Normal, flipped or transposed values
     * give 0, and an exception while reading also gives 0.
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        File imageFile = null;
        try {
            imageFile = new File(imagePath);
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotate = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: {
                    rotate = 90;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_180: {
                    rotate = 180;
                    break;
                }
                case ExifInterface.ORIENTATION_ROTATE_270: {
                    rotate = 270;
                    break;
                }
            }
            return rotate;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Carries out the heavy steps of the pick pipeline off the UI thread and always returns true;
     * onPostExecute adds nothing beyond the superclass.
     */
    private class scaleImageBG extends AsyncTask<String, Void, Boolean> {
        byte[] data;

        public scaleImageBG(byte[] data) {
            this.data = data;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            try {
                // The raw bytes are written first so that the EXIF orientation can be read from a
                // real file later in this method.
                File imgOutputFile = new File(getExternalFilesDir(null).getPath() + "/" + System.currentTimeMillis() + ".png");
                FileOutputStream output = new FileOutputStream(imgOutputFile);
                output.write(data);
                output.close();
                bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
                // A file that does not decode takes the IOException path below.
                if (bmp == null) throw new IOException("Cannot decode " + imgOutputFile);
                Bitmap scaledBitmap;
                int scaleBy = bmp.getHeight();

                // Only a height above 1920 triggers downscaling to a 1920 box; otherwise
                // scalePreserveRatio is called with the bitmap's own size, which yields a
                // same-size ARGB_8888 copy.
                if (scaleBy > 1920) {
                    scaledBitmap = scaleDown(bmp, 1920f, true);
                } else {
                    scaledBitmap = scalePreserveRatio(bmp, bmp.getWidth(), bmp.getHeight());
                }

                // Rotation is applied after scaling, so a tall 3000x4000 photo tagged 90 becomes
                // 1920x1440.
                int orientation = getCameraPhotoOrientation(imgOutputFile.getPath());
                Matrix mat = new Matrix();
                mat.postRotate(orientation);
                rotatedBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight(), mat, true);
                // saveImage replaces the raw bytes in the same file and starts UCrop from this
                // background thread.
                saveImage(rotatedBitmap, imgOutputFile.getPath());

                mProgressDialog.dismiss();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            } catch (IOException e) {
                e.printStackTrace();
                mProgressDialog.dismiss();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
        }
    }

    public void startCropActivity(@NonNull File imgOutputFile) {
        // The source is shared through FileProvider with the authority "<package>.provider". The
        // destination is a time-named file in the cache directory, and any existing file with that
        // name is deleted first.
        Uri mImageToUploadUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", imgOutputFile);

        String destination = System.currentTimeMillis() + ".png";
        File file = new File(getCacheDir(), destination);
        if (file.exists()) {
            file.delete();
        }

        Uri destinationUri = Uri.fromFile(file);
        UCrop uCrop = UCrop.of(mImageToUploadUri, destinationUri);
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);
        uCrop.start(TestActivity.this);
    }

    /**
     * Fixes the crop frame to the source image's aspect ratio before advancedConfig applies the
     * remaining options.
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        uCrop = uCrop.useSourceImageAspectRatio();
        return uCrop;
    }

    /**
     * The cropper writes PNG at quality 50, with free-style cropping and brightness, contrast,
     * saturation and sharpness controls enabled and the bottom controls shown.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(50);
        options.setHideBottomControls(false);
        options.setFreeStyleCropEnabled(true);
        options.setBrightnessEnabled(true);
        options.setContrastEnabled(true);
        options.setSaturationEnabled(true);
        options.setSharpnessEnabled(true);
        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The two checks are independent: a successful result is handled only for REQUEST_CROP,
        // but RESULT_ERROR is logged whatever the request code.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    private void handleCropResult(@NonNull Intent result) {
        // A null output URI shows an "error" toast instead of opening either editor; the URI is
        // passed on as a string extra named "ImageUri".
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            if (shape_blur == true) {
                Intent intent = new Intent(TestActivity.this, ShapeBlurActivity.class);
                intent.putExtra("ImageUri", resultUri.toString());
                startActivity(intent);
            } else {
                Intent intent = new Intent(TestActivity.this, MainActivity.class);
                intent.putExtra("ImageUri", resultUri.toString());
                startActivity(intent);
            }
        } else {
            Toast.makeText(TestActivity.this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Both branches log the error; when UCrop returns no Throwable, the message ends in "null".
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
        } else {
            Log.e(TAG, "handleCropError: " + cropError);
        }
    }
}
