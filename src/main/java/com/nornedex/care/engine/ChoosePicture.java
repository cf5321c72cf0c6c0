package com.nornedex.care.engine;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nornedex.care.callback.CallBackInterface;

/**
 * Picture flow: show the chooser popup, launch camera or album, send the picture to cropping, then
 * read and scale the cropped result.
 */
public interface ChoosePicture {

    /**
     * Log tag for this flow; an implementing class that declares its own TAG hides this one.
     */
    public static final String TAG = "ChoosePicture";

    /**
     * 拍照
     * 
     * @param activity
     */
    public void takePhotograph(final Activity activity);

    /**
     * 选择照片
     * 
     * @param activity
     * @param data
     */
    public void choosePhotograph(final Activity activity, final Intent data);

    /**
     * 初始化状态
     */
    public void setStatus();

    /**
     * 取消
     */
    public void cancel();

    /**
     * 显示Popu
     * 
     * @param activity
     * @param squarePhotograph
     */
    public void showPopu(final Activity activity, final View squarePhotograph, ImageView take_photograph, int photoType);

    /**
     * 读取裁剪过的图片
     * 
     * @param activity
     * @param data
     * @return
     */
    public String readCropImage(final Activity activity, final Intent data);

    /**
     * 上传图片
     * 
     * @param filePath
     */
    public String uploadFile(String filePath);
    
    /**
     * 上传图片(手动选择)
     * 
     * @param bucket
     * @param filePath
     * @param localpath
     * @param callBack
     * @param id
     */
    public void uploadFile(String bucket, String filePath, String localpath, CallBackInterface callBack, int id);
}
