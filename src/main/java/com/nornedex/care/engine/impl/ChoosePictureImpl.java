/*
 * Lets an activity take or pick a photo, send it to an external crop activity, show a scaled copy
 * in an ImageView and save a one-third-size JPEG. showPopu must run first: it sets the target
 * folder, stores the photo type in GlobalVariables and keeps the ImageView. Its popup starts
 * either the gallery (code 202) or the camera (code 303), and the camera writes to a timestamped
 * file whose Uri is kept in cropUri. takePhotograph and choosePhotograph then start cropping with
 * code 102, and readCropImage decodes the cropped result, shows it, writes the thumbnail and
 * returns its path.
 */
package com.nornedex.care.engine.impl;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nornedex.care.R;
import com.nornedex.care.callback.CallBackInterface;
import com.nornedex.care.engine.ChoosePicture;
import com.nornedex.care.upaiyun.UploadTask;
import com.nornedex.care.utils.SmartScale;
import com.nornedex.care.utils.Tools;
import com.nornedex.care.variable.GlobalVariables;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class ChoosePictureImpl implements ChoosePicture {

    private static final String TAG = "ChoosePictureImpl";

    private Calendar            cal = Calendar.getInstance();

    /**
     * Set only by getCameraTempFile, so it stays null until the camera option has been used.
     */
    private Uri cropUri;

    private ImageView           take_photos;

    private UUID                uuid,uuid1;

    Uri                         uri;

    private Bitmap              photo,photoScale;
    
   
    private File                myScale;
    
    private FileOutputStream    streamScale;
    
    /**
     * Folder for camera files and thumbnails, set by showPopu; file paths built before that call
     * start with "null".
     */
    private String defaultpath = null;
    
    private String ossPath;

    @Override
    public void takePhotograph(final Activity activity) {
        // Crops the file the camera just wrote; this relies on getCameraTempFile having set
        // cropUri during the same popup flow.
        startPhotoCrop(activity, cropUri, null,
                      102);
    }

    @Override
    public void choosePhotograph(final Activity activity, final Intent data) {
        // A cancelled gallery pick gives no intent or no Uri, and then no crop is started.
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                startPhotoCrop(activity, uri, null,
                        102);
            }
        }
    }

    @Override
    public void setStatus() {

    }
    
    @Override
    public void cancel() {

    }

    private void startPhotoCrop(Activity activity, Uri uri, String duplicatePath, int reqCode) {
        // The custom action string must match the crop activity's intent filter, and the source
        // image is passed under the key "iamge_uri" exactly as spelled. The result comes back to
        // the activity with reqCode.
        Intent intent = new Intent("android.intent.action.XIAOMA_TUOFU_CROP");
        intent.putExtra("iamge_uri", uri);
        activity.startActivityForResult(intent, reqCode);
    }
    
    private Uri getCameraTempFile(Activity activity) {
        // The file name has second resolution, so two captures within the same second map to the
        // same file.
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String cropFileName = new StringBuilder(timeStamp).append(".jpg").toString();
        String portraitPath = new StringBuilder(String.valueOf(defaultpath)).append("/").append(cropFileName)
                .toString();
        File portraitFile = new File(portraitPath);
        cropUri = Uri.fromFile(portraitFile);
        return cropUri;
        
    }
    
    /** 拍照获取图片 */
    private void getCameraImage(Activity activity, int reqCode) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile(activity));
        activity.startActivityForResult(intent, reqCode);
    }

    @Override
    public void showPopu(final Activity activity, final View squarePhotograph, ImageView take_photograph,int photoType) {
        // Must come before any capture or thumbnail write, because both build their paths from
        // defaultpath.
        defaultpath = Tools.createPictureFolder("square");
        // setScaleImage later reads this value to choose the thumbnail's file name.
        GlobalVariables.takePhoto = photoType;
        take_photos = take_photograph;
        // The results come back to the caller's onActivityResult under these codes, so the caller
        // must tell the camera (303) and gallery (202) results apart.
        final int REQUEST_CAMERA_IMAGE = 303;
        final int REQUEST_PHOTO_ALBUM = 202;
        View popupView = LayoutInflater.from(activity)
                .inflate(R.layout.square_choose_picture, null);
        final PopupWindow popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is sized to the full screen, so the all_cancel layout covers the screen and a
        // tap outside the buttons dismisses it.
        popupWindow.setWidth(activity.getWindowManager().getDefaultDisplay().getWidth());
        popupWindow.setHeight(SmartScale.getScreenHeight(activity));
        popupWindow.showAtLocation(squarePhotograph, Gravity.BOTTOM, 0, 0);
        TextView photograph = (TextView) popupView.findViewById(R.id.photograph);
        LinearLayout all_cancel = (LinearLayout) popupView.findViewById(R.id.all_cancel);
        TextView select_photos = (TextView) popupView.findViewById(R.id.select_photos);
        TextView cancel = (TextView) popupView.findViewById(R.id.cancel);
        all_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        select_photos.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getLocalImage(activity, REQUEST_PHOTO_ALBUM);
                popupWindow.dismiss();
            }
        });
        photograph.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getCameraImage(activity, REQUEST_CAMERA_IMAGE);
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 读取裁剪过的图片
     * 
     * @param activity
     * @param data
     * @return
     */
    @Override
    public String readCropImage(final Activity activity, final Intent data) {
        String path = "";
        if (data == null) {
            return path;
        } else {
            // The crop activity must return its output Uri under the key "crop_image_uri". If
            // decoding fails, photo is null and the method returns an empty string without
            // changing the ImageView.
            uri = data.getParcelableExtra("crop_image_uri");
            photo = getBitmap(activity, uri);
            uuid = UUID.randomUUID();
            if(photo != null){
                setBitMapSize(take_photos, photo);
                path = setScaleImage(photo);
            }
            return path;
        }
    }

    /** 获取本地相册uri */
    private void getLocalImage(Activity activity, int reqCode) {
        // Tries ACTION_PICK on external images first. If no activity can handle it, it falls back
        // to ACTION_GET_CONTENT, and a second failure is ignored, so the user then sees nothing
        // happen.
        try {
            Intent intent = new Intent(Intent.ACTION_PICK, null);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            activity.startActivityForResult(intent, reqCode);
        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                activity.startActivityForResult(intent, reqCode);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * 根据uri 获取bitmap
     * 
     * @param uri
     * @return
     */
    private Bitmap getBitmap(Activity activity, Uri uri) {
        Bitmap bitmap = null;
        try {
            is = getInputStream(activity, uri);
            GlobalVariables.uri = uri; // 保存配置信息中
            bitmap = BitmapFactory.decodeStream(is);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return bitmap;
    }

    
    /**
     * 设置压缩图片
     * 
     * @param bitmap
     */
    private String setScaleImage(Bitmap bitmap) {
        try {
            UUID uuid = null;
            // The thumbnail is a third of each side; for example, 900x600 gives 300x200, and
            // integer division drops any remainder.
            photoScale = ThumbnailUtils.extractThumbnail(bitmap, bitmap.getWidth() / 3,
                    bitmap.getHeight() / 3);
            
            // Type 1 gets a new random name for each image, so earlier files are kept. Types 2 and
            // any other value always reuse scale2.jpg or scale3.jpg, so each save overwrites the
            // last one of that type.
            if(GlobalVariables.takePhoto == 1){
                uuid = UUID.randomUUID();  
                    myScale = new File(new StringBuilder(String.valueOf(defaultpath)).append("/")
                            .append(uuid).append(".jpg").toString());
            }else if(GlobalVariables.takePhoto == 2){
                myScale = new File(new StringBuilder(String.valueOf(defaultpath)).append("/")
                        .append("scale2.jpg").toString());
            }else{
                myScale = new File(new StringBuilder(String.valueOf(defaultpath)).append("/")
                        .append("scale3.jpg").toString());
            }
            streamScale = new FileOutputStream(myScale);
            boolean success = photoScale.compress(Bitmap.CompressFormat.JPEG, 100, streamScale);
            if (success) {
                streamScale.flush();
                streamScale.close();
            }
            // Returns the path even when compress reported failure. Only an exception leads to the
            // empty string at the end.
            return myScale.getPath();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (streamScale != null) {
                try {
                    streamScale.close();
                } catch (IOException e) {
                }
            }
        }
        return "";
    }

    InputStream is = null;

    private InputStream getInputStream(Activity activity, Uri mUri) throws IOException {
        InputStream stream = null;
        try {
            if (mUri.getScheme().equals("file")) {
                stream = new FileInputStream(mUri.getPath());
            } else {
                stream = activity.getContentResolver().openInputStream(mUri);
            }
        } catch (FileNotFoundException e) {
        }
        return stream;
    }

    public void setBitMapSize(ImageView image, Bitmap bm) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        // Each side is scaled toward 800 pixels, capped at 2.5 on both axes. 400x320 gives factors
        // 2.0 and 2.5, so the result is 800x800. 200x1000 gives 4.0, which exceeds the cap, so
        // both axes become 2.5 and the result is 500x2500. 1600x1200 gives 0.5 and about 0.667, so
        // the result is again 800x800, which changes the aspect ratio when the cap does not apply.
        float scaleWidth = 800.0f / width;
        float scaleHeight = 800.0f / height;
        Matrix matrix = new Matrix();
        if(scaleWidth > 2.5 || scaleHeight > 2.5){
            matrix.postScale(2.5f, 2.5f);
        } else {
            matrix.postScale(scaleWidth, scaleHeight);
        }

        Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        image.setImageBitmap(newbm);
        // The shared flag is set only after a bitmap has been decoded and shown.
        GlobalVariables.photoHave = true;
    }

    @Override
    public String uploadFile(String filePath) {
        // This single-argument overload always returns null; actual uploading goes through the
        // five-argument version.
        return null;
    }

    @Override
    public void uploadFile(String bucket, String filePath, String localpath,
            CallBackInterface callBack, int id) {
        // Builds a new UploadTask with all five arguments on each call and starts it with execute;
        // the callback and id are passed through unchanged.
        new UploadTask(bucket, filePath, localpath, callBack, id).execute();
    }

}
