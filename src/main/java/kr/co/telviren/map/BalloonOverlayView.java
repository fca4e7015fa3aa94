package kr.co.telviren.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.maps.OverlayItem;

import kr.co.telviren.R;

/**
 * 지도 핀 위에 뜨는 말풍선. 하위 클래스는 setupView 로 자기 레이아웃을, setBalloonData 로 아이템 내용을 채운다.
 * 하위 클래스의 뷰 필드는 이 생성자 안(setupView)에서 채워지므로 초기값을 두지 않는다.
 */
public class BalloonOverlayView<Item extends OverlayItem> extends FrameLayout {
	protected Context mContext;
	private TextView title;
	private TextView snippet;

	/**
	 * @param balloonBottomOffset 말풍선 아래 여백(px): 핀 마커 높이만큼 띄워 마커 위에 뜨게 한다.
	 */
	public BalloonOverlayView(Context context, int balloonBottomOffset) {
		super(context);
		mContext = context;
		setPadding(10, 0, 10, balloonBottomOffset);
		setupView(context, this);
	}

	/** 말풍선 레이아웃을 parent 에 붙인다. */
	protected void setupView(Context context, final ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.balloon_overlay, parent);
		title = (TextView) v.findViewById(R.id.balloon_item_title);
		snippet = (TextView) v.findViewById(R.id.balloon_item_snippet);

		v.findViewById(R.id.balloon_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				parent.setVisibility(GONE);
			}
		});
	}

	/** 아이템 내용을 말풍선에 보여준다. */
	public void setData(Item item) {
		setBalloonData(item, this);
	}

	/** 기본: 제목과 설명 (없으면 숨김) */
	protected void setBalloonData(Item item, ViewGroup parent) {
		setText(title, item.getTitle());
		setText(snippet, item.getSnippet());
	}

	private void setText(TextView tv, String text) {
		if (text != null && text.length() > 0) {
			tv.setVisibility(VISIBLE);
			tv.setText(text);
		} else {
			tv.setText("");
			tv.setVisibility(GONE);
		}
	}
}
