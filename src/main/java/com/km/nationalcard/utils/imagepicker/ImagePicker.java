/*
 * Holds the image picker's configuration in one lazily created instance reached through
 * getInstance. Each setter stores its value as given, and each getter returns the last value
 * stored, with no checks or defaults of its own. Until something is set, the loader and crop style
 * are null, the flags are false, and the sizes and select limit are 0. Every reader of getInstance
 * shares the same object, so a change made anywhere is what the picker sees from then on.
 */
package com.km.nationalcard.utils.imagepicker;

import com.km.nationalcard.utils.imagepicker.loader.ImageLoader;
import com.km.nationalcard.utils.imagepicker.view.CropImageView;

/**
 * The image picker's settings, one instance for the process; JGApplication sets them at start.
 */
public class ImagePicker {
    /**
     * Created on the first getInstance call and returned from this static field on every later
     * call.
     */
    private static ImagePicker mInstance;

    /**
     * Whatever ImageLoader is stored here draws the picker's cells, for example GlideImageLoader.
     * getImageLoader returns null until setImageLoader has run.
     */
    private ImageLoader imageLoader;        //图片加载器
    private boolean showCamera;             //显示相机
    private boolean crop;                   //裁剪
    private boolean saveRectangle;          //裁剪后按矩形保存
    private int selectLimit;                //最多选择的张数
    /**
     * Null until setStyle is called. RECTANGLE is the one Style that CropImageView declares.
     */
    private CropImageView.Style style;      //裁剪框的形状
    private int focusWidth;                 //裁剪框的宽度
    private int focusHeight;                //裁剪框的高度
    private int outPutX;                    //裁剪后保存的宽度
    private int outPutY;                    //裁剪后保存的高度

    private ImagePicker() {
    }

    /**
     * Synchronized, so two threads that both call first cannot each create an instance and end up
     * holding different settings objects.
     */
    public static synchronized ImagePicker getInstance() {
        if (mInstance == null) {
            mInstance = new ImagePicker();
        }
        return mInstance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public boolean isShowCamera() {
        return showCamera;
    }

    public void setShowCamera(boolean showCamera) {
        this.showCamera = showCamera;
    }

    public boolean isCrop() {
        return crop;
    }

    public void setCrop(boolean crop) {
        this.crop = crop;
    }

    public boolean isSaveRectangle() {
        return saveRectangle;
    }

    public void setSaveRectangle(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }

    public int getSelectLimit() {
        return selectLimit;
    }

    public void setSelectLimit(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    public CropImageView.Style getStyle() {
        return style;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public int getFocusWidth() {
        return focusWidth;
    }

    public void setFocusWidth(int focusWidth) {
        this.focusWidth = focusWidth;
    }

    public int getFocusHeight() {
        return focusHeight;
    }

    public void setFocusHeight(int focusHeight) {
        this.focusHeight = focusHeight;
    }

    public int getOutPutX() {
        return outPutX;
    }

    public void setOutPutX(int outPutX) {
        this.outPutX = outPutX;
    }

    public int getOutPutY() {
        return outPutY;
    }

    public void setOutPutY(int outPutY) {
        this.outPutY = outPutY;
    }
}
