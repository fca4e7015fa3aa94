/*
 * Fills a map balloon with a post's details: setupView inflates the post_balloon layout into the
 * parent, caches its text and image views and hides the close button, and setBalloonData later
 * writes one item's title, snippet, elapsed-time text, reply count and profile image into those
 * cached views. setBalloonData relies on fields that only setupView assigns.
 */
package kr.co.telviren.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import kr.co.telviren.R;
import kr.co.telviren.model.Post;
import kr.co.telviren.util.BitmapDownloaderTask;

public class PostBalloonOverlayView<Item extends OverlayItem> extends BalloonOverlayView<PostOverlayItem> {
	TextView tvNick,tvContent,tvRecommend,tvReply;
	ImageView ivImage;
	
	public PostBalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context, balloonBottomOffset);
	}

	@Override
	protected void setupView(Context context, final ViewGroup parent) {
		
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = layoutInflater.inflate(R.layout.post_balloon, parent);
		tvNick = (TextView)v.findViewById(R.id.balloon_item_title);
		tvContent = (TextView)v.findViewById(R.id.balloon_item_snippet);
		tvRecommend = (TextView)v.findViewById(R.id.post_balloon_tv_recommend);
		tvReply = (TextView)v.findViewById(R.id.post_balloon_tv_reply);
		ivImage = (ImageView)v.findViewById(R.id.post_balloon_iv_image);
		
		ImageView ivBalloonClose = (ImageView)v.findViewById(R.id.balloon_close);
		ivBalloonClose.setVisibility(View.GONE);
		
	}

	/**
	 * Sets the view data from a given overlay item
	 * @param item - overlay item from which the data will be extracted
	 * @param parent 
	 */
	@Override
	protected void setBalloonData(PostOverlayItem item, ViewGroup parent) {
		Post post = item.getPost();
		
		tvNick.setText(item.getTitle());
		tvContent.setText(item.getSnippet());
		
		// A missing elapsed-time value shows as empty text rather than "null".
		tvRecommend.setText( (post.getAgo() != null ? post.getAgo() : ""));
		// The reply label string is followed directly by the count, with no separator added here.
		tvReply.setText( mContext.getString( R.string.reply ) + post.getPostReplyCnt() );
		BitmapDownloaderTask.download(post.getProfileImgURL(), ivImage, true);
	}
}
