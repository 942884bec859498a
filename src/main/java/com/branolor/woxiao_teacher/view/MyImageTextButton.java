/*
 * A compound button: a LinearLayout that inflates view_imagetextbutton into itself and keeps
 * references to its imgview and textview children. The setters fill those children with an image
 * resource, text, colour and size. The constructor marks the whole layout clickable and focusable,
 * so it takes clicks as a single button.
 */
package com.branolor.woxiao_teacher.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branolor.woxiao_teacher.R;

public class MyImageTextButton extends LinearLayout {

	private ImageView imgView; 	// 图片区域
	private TextView textView;     // 文字区域
	
	/**
	 * Goes through the XML constructor, so a button made in code inflates the same layout.
	 */
	public MyImageTextButton(Context context) {
		this(context, null);
	}
	
	public MyImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		// attachToRoot is true, so the inflated views become direct children of this layout before
		// findViewById looks them up.
		LayoutInflater.from(context).inflate(R.layout.view_imagetextbutton, this, true);  // 将layout文件夹下的view_imagetextbutton.xml转入本View中
		
		imgView = (ImageView)findViewById(R.id.imgview);
		textView = (TextView)findViewById(R.id.textview);
		
		setClickable(true);
		setFocusable(true);
		}
	
		// 下面为相应的设置方法，用来在需要的地方进行书写
		public void setImgResource(int resId){  // 给图片区域填充资源
			imgView.setImageResource(resId);
		}
		
		/**
		 * Sets text only on the inner TextView.
		 */
		public void setText(String text){
			textView.setText(text);
		}
		
		public void setTextColor(int color){
			textView.setTextColor(color);
		}
		
		public void setTextSize(float size){
			// Uses TextView's single-argument setTextSize, whose unit is sp.
			textView.setTextSize(size);
		}
}
