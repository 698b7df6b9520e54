/*
 * A ViewPager adapter that shows each MediaInfo's path as a zoomable PhotoView loaded by Glide,
 * one page per image. Each page is the view itself: it is added to the container when instantiated
 * and removed when destroyed.
 */
package com.selsatra.morecross.core.impl.media;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.selsatra.morecross.core.entity.media.MediaInfo;

import java.util.List;

public class MyImageAdapter extends PagerAdapter {
    public static final String TAG = "MyImageAdapter";
    // 图片数据集合
    private List<MediaInfo> imageUrls;
    private AppCompatActivity activity;
    public MyImageAdapter(List<MediaInfo> imageUrls, AppCompatActivity activity) {
        this.imageUrls = imageUrls;
        this.activity = activity;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        String url = imageUrls.get(position).getPath();
        //1.创建PhotoView对象
        PhotoView iv = new PhotoView(activity);
        //2.加载数据
        Glide.with(activity).load(url).into(iv);
        //3.添加view到容器中
        container.addView(iv);
        //若PhotoView照片点击事件
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //对图片的一些点击处理写在这

            }
        });
        return iv;
    }

    @Override
    public int getCount() {
        return imageUrls != null ? imageUrls.size() : 0;
    }
    // 销毁任意界面
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager recreate every page on notifyDataSetChanged, so
        // changes to the list always show.
        return POSITION_NONE;

    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
