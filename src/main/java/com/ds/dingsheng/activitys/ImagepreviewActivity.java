/*
 * Shows a swipeable preview of the image URLs passed in the launching Intent, with a row of dot
 * indicators whose enabled dot follows the current page. It can also save a tapped image to
 * external storage. initView reads the Intent, binds the adapter, builds one dot per image and
 * then wires the page listeners. Tapping a page stores its URL and opens a bottom dialog, whose
 * confirmation arrives in getDoneFromDialog. GIF URLs are copied byte for byte from Glide's
 * download cache on a worker thread; other images are decoded to a Bitmap and written as JPEG. On
 * finish, the start and current indexes go back to the caller as a result.
 */
package com.ds.dingsheng.activitys;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.ds.dingsheng.R;
import com.ds.dingsheng.adapters.ImagePreviewAdapter;
import com.ds.dingsheng.views.BottomDialog;
import com.ds.dingsheng.views.TopToast;
import com.ds.dingsheng.views.ViewPager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class ImagepreviewActivity extends BaseActivity implements BottomDialog.DoneListener {
    private LinearLayout main_linear;
    private ViewPager viewPager;
    private ImagePreviewAdapter adapter;
    private int mStartPosition;//初始位置，用于转场动画时，记录最开始的position
    private int mCurrentPosition;//当前位置，使用过程中改变
    private List<String> imageList;
    /**
     * Static, so the URL survives the dialog round trip and the permission request.
     * getDoneFromDialog, including the retry from onRequestPermissionsResult, reads whichever URL
     * was tapped last.
     */
    private static String urlImg;
    private int itemPosition;//item在recycleview的位置

    @Override
    protected void initView() {
        getWindow().setStatusBarColor(Color.parseColor("#4A4A4A"));
        // getIntentData must run first because renderView and getData read imageList and
        // mCurrentPosition. setListener needs the dots that getData adds, so the order of these
        // four calls matters.
        getIntentData();
        viewPager = findViewById(R.id.vp_imagebrowse);
        main_linear = findViewById(R.id.ll_bottom);
        renderView();
        getData();
        setListener();
    }

    /**
     * Adds one 10 by 10 px dot per image, each with a 20 px left margin and all disabled.
     * setListener and onPageSelected then enable only the dot at the current index, so each dot's
     * child index must equal its page index.
     */
    private void getData() {

        for (String str : imageList) {
            //创建图片的指示器。
            View imageView = new View(this);
            imageView.setBackgroundResource(R.drawable.indicator);
            imageView.setEnabled(false);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(10, 10);
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(lp);
            ll.leftMargin = 20;
            main_linear.addView(imageView, ll);
        }

    }

    /**
     * Binds the pager to the image list and jumps to the starting page. With exactly one image the
     * dot row is hidden, since there is nothing to switch to. Returns early when no list arrived
     * in the Intent.
     */
    private void renderView() {
        //1、viewpager与数据绑定
        if (imageList == null) return;
        if (imageList.size() == 1) {
            main_linear.setVisibility(View.GONE);
        } else {
            main_linear.setVisibility(View.VISIBLE);
        }
        adapter = new ImagePreviewAdapter(this, imageList, itemPosition);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(mCurrentPosition);
        // A tap on a page remembers its URL and offers the save dialog; the dialog reports back
        // through getDoneFromDialog.
        adapter.setOnItemClickListener((url, position) -> {
            urlImg = url;
            new BottomDialog(R.layout.dialog_reportuser, this).show(getSupportFragmentManager(), "download");
        });


    }

    @Override
    public void finishAfterTransition() {
        // Puts the opening index, the closing index and the item position into the RESULT_OK
        // Intent before the exit transition starts. The item position read from extra
        // start_item_position goes back under the key current_item_position.
        Intent intent = new Intent();
        intent.putExtra("start_item_image_position", mStartPosition);
        intent.putExtra("current_item_image_position", mCurrentPosition);
        intent.putExtra("current_item_position", itemPosition);
        setResult(RESULT_OK, intent);
        super.finishAfterTransition();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_imagepreview;
    }

    private void setListener() {

        // Highlights the starting dot; without this no dot is enabled until the first swipe.
        main_linear.getChildAt(mCurrentPosition).setEnabled(true);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                                              @Override
                                              public void onPageScrolled(int position, float v, int i1) {

                                              }

                                              @Override
                                              public void onPageSelected(int position) {
                                                  //对图片指示器进行隐藏和显示，规定只有当前的页数才会被显示
                                                  hideAllIndicator(position);
                                                  main_linear.getChildAt(position).setEnabled(true);
                                                  //记录当前被选中的图片
                                                  mCurrentPosition = position;
                                              }

                                              @Override
                                              public void onPageScrollStateChanged(int i) {

                                              }
                                          }

        );
        // Scales each page by 0.5 + 0.5 * |1 - |position||. The centred page (position 0) stays at
        // 1.0, a page half swiped away (±0.5) is 0.75, and a page one slot off (±1) is 0.5.
        viewPager.setPageTransformer(false, (view, position) -> {
            float scaleFactor = 0.5f;
            float a = 1 - scaleFactor;
            float b = Math.abs(1 - Math.abs(position));
            float scale = b * a + scaleFactor;
            view.setScaleX(scale);
            view.setScaleY(scale);
        });
    }

    //隐藏除当前页面以外的其他所有圆点
    private void hideAllIndicator(int currentIndex) {
        // Loops over imageList.size(), which equals the dot count because getData adds exactly one
        // dot per image.
        for (int i = 0; i < imageList.size(); i++) {
            if (i != currentIndex) {
                main_linear.getChildAt(i).setEnabled(false);
            }
        }
    }


    /**
     * Defaults both indexes to 0 when the extras are absent. imageList stays null if no imageList
     * extra is present, which renderView checks. mCurrentPosition starts equal to mStartPosition
     * and then changes on each page selection.
     */
    private void getIntentData() {
        //获取到传递过来的数据
        if (getIntent() != null) {
            mStartPosition = getIntent().getIntExtra("start_item_image_position", 0);
            mCurrentPosition = mStartPosition;
            itemPosition = getIntent().getIntExtra("start_item_position", 0);
            imageList = getIntent().getStringArrayListExtra("imageList");
        }
    }

    @Override
    public void getDoneFromDialog(boolean done) {
        // Runs when the save dialog closes, and false does nothing. Without WRITE_EXTERNAL_STORAGE
        // it asks for read and write access with request code 1 and returns.
        // onRequestPermissionsResult calls back in here once access is granted.
        if (done) {
            int storagePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (storagePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                // 得到授权后在onRequestPermissionsResult里再保存
                return;
            }

            // Any URL containing gif anywhere takes the file-copy path, because decoding with
            // asBitmap would keep only a still image. Everything else is decoded and re-encoded as
            // JPEG.
            if (urlImg.contains("gif")) {
                File appDir = new File(Environment.getExternalStorageDirectory(), "sample_app");
                if (!appDir.exists()) {
                    // mkdir creates only this one folder under the external storage root. Its
                    // result is not checked, so a failure shows up later only as a missing file.
                    appDir.mkdir();
                }
                String fileName = System.currentTimeMillis() + ".gif";
                File newfile = new File(appDir, fileName);
                // Created here on the main thread, so handleMessage runs there and can send the
                // broadcast and show the toast after the worker thread finishes.
                handler = new Handler() {
                    @Override
                    public void handleMessage(@NonNull Message message) {
                        super.handleMessage(message);
                        if (message.what == 1) {
                            //发送广播，通知刷新图库的显示
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(Uri.fromFile(newfile));//传递文件
                            sendBroadcast(intent);
                            TopToast.initBottomToast(ImagepreviewActivity.this, "保存成功");
                        }
                    }
                };
                // getImagePath blocks on Glide's future, so the download and copy run off the main
                // thread.
                new Thread(() -> {
                    copyFile(getImagePath(urlImg), newfile);
                    // 下载或复制失败时没有文件，不提示保存成功
                    if (newfile.exists()) handler.sendEmptyMessage(1);
                }).start();
            } else {
                // Glide delivers the decoded Bitmap to onResourceReady on the main thread, where
                // saveToSystemGallery compresses and writes it.
                Glide.with(this)
                        .asBitmap()
                        .load(urlImg)
                        .into(new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                saveToSystemGallery(resource);
                            }

                            // No reference to the Bitmap is kept after saving, so there is nothing
                            // to release here.
                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {

                            }
                        });
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 存储权限已授予时接着保存之前选的图片
        if (requestCode == 1 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            getDoneFromDialog(true);
        }
    }

    private String getImagePath(String url) {
        // Downloads the URL at full size into Glide's cache, blocks until done, and returns the
        // cached file's path. Returns null when the wait is interrupted or the load fails.
        // copyFile then throws inside its own try and writes nothing, so the caller skips the
        // success message.
        FutureTarget<File> future = Glide.with(this)
                .load(url)
                .downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
        String path = null;
        try {
            File cacheFile = future.get();
            path = cacheFile.getAbsolutePath();
        } catch (InterruptedException | ExecutionException e) {
            e.printStackTrace();
        }
        return path;
    }

    public void copyFile(String oldPath, File newfile) {
        // Streams oldPath into newfile in 1444-byte chunks. A missing source file leaves newfile
        // uncreated. Any exception is printed and swallowed, so callers can detect failure only by
        // checking whether newfile exists.
        try {
            int byteRead;
            File oldfile = new File(oldPath);
            if (oldfile.exists()) { //文件存在时
                InputStream inStream = new FileInputStream(oldPath); //读入原文件
                FileOutputStream fs = new FileOutputStream(newfile);
                byte[] buffer = new byte[1444];
                while ((byteRead = inStream.read(buffer)) != -1) {
                    fs.write(buffer, 0, byteRead);
                }
                inStream.close();
                fs.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //保存图片到本地
    public void saveToSystemGallery(Bitmap bmp) {
        // Writes into the same folder the GIF path uses, then asks the media scanner to index the
        // file so it shows up in the gallery.
        File appDir = new File(Environment.getExternalStorageDirectory(), "sample_app");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting. The output is always JPEG, so any
            // transparency in the source Bitmap is not kept.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 通知图库更新
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(file));//传递文件
        sendBroadcast(intent);
        TopToast.initBottomToast(this, "保存成功");
    }


}
