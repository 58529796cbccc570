/*
 * Inflates each ViewPager page on demand and sets the picture at that position from the shared
 * SlideImages.images array. Pages are added to the container when made and removed when destroyed.
 * The page view itself serves as the key object the pager tracks.
 */
package photo.video.maker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.data.SlideImages;

import com.tortatra.photovideomaker.R;

/**
 * One page per banner picture of SlideImages.images.
 */
public class ImagePagerAdapter extends PagerAdapter {
    public final Context context;

    public ImagePagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return SlideImages.images.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This holds because instantiateItem returns the inflated page itself as its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_slide_image, container, false);
        ((ImageView) page.findViewById(R.id.slide_image)).setImageResource(SlideImages.images[position]);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
