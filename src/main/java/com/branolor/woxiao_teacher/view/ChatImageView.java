/*
 * Draws the view's image clipped to a chat-bubble shape. On each draw, a left or right bubble
 * drawable, picked by imageView_Type, is painted into an offscreen mask bitmap the size of the
 * view. The image is then drawn centered over that mask in a separate layer with SRC_IN, so only
 * pixels inside the bubble survive. The type starts at 0 (IMAGEVIEW_IN), and any value other than
 * IMAGEVIEW_OUT gets the left bubble.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.branolor.woxiao_teacher.R;

public class ChatImageView extends ImageView {
	public static final int IMAGEVIEW_IN=0;
	public static final int IMAGEVIEW_OUT=1;
	private int imageView_Type;
	

	public int getImageView_Type() {
		return imageView_Type;
	}

	public void setImageView_Type(int imageView_Type) {
		this.imageView_Type = imageView_Type;
	}

	public ChatImageView(Context context) {
		super(context);
	}

	public ChatImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Without a drawable there is nothing to clip.
		if (drawable == null) {
			return;
		}
		// Bitmap.createBitmap rejects a zero width or height, so drawing waits until the view has
		// been laid out.
		if (getWidth() == 0 || getHeight() == 0) {
			return;
		}
		
		// A new mask bitmap is allocated on every draw, matching the view's current size.
		Bitmap maskBitmap =  Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);  
        Drawable drawable_bitm = null;
        if(getImageView_Type()==IMAGEVIEW_OUT){
        	drawable_bitm = getResources().getDrawable(R.drawable.chat_msg_right_bg_80);  
        }else{
        	drawable_bitm = getResources().getDrawable(R.drawable.chat_msg_left_bg_80);
        }
         
       Canvas canvasBg = new Canvas(maskBitmap);  
       drawable_bitm.setBounds(0, 0, canvasBg.getWidth(), canvasBg.getHeight());  
       drawable_bitm.draw(canvasBg);
       int w = maskBitmap.getWidth(), h = maskBitmap.getHeight();
		// The cast requires the image to be set as a BitmapDrawable; any other drawable type
		// throws ClassCastException here.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();// 当前的图片
		// 创建画笔，图像混合模式：SRC_IN（取两层绘制交集,显示上层）
		Paint paint = new Paint();
		PorterDuffXfermode xfermode = new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN);
		/* 新建图层 */
		canvas.saveLayer(0, 0, w, h, null,
				Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
						| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
						| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
						| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		// The mask is drawn first with a plain paint, so its alpha defines the shape that SRC_IN
		// keeps.
		canvas.drawBitmap(maskBitmap, 0, 0, paint);// 绘制遮图
		// The image below is not scaled, only centered. For example, a view 200 px wide and a
		// bitmap 300 px wide give x = 100 - 150 = -50, trimming 50 px from each side.
		paint.setXfermode(xfermode);// 设置图像混合模式为SRC_IN
		// 将当前图片居中绘制在遮罩上
		canvas.drawBitmap(bitmap, w / 2 - bitmap.getWidth() / 2, h / 2 - bitmap.getHeight() / 2, paint);
		paint.setXfermode(null);
		// Restoring composites the clipped layer back onto the view's canvas.
		canvas.restore();
	}

}
