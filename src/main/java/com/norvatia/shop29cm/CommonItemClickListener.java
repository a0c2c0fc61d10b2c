/*
 * Two callbacks that both receive the tapped view and the row's data as an untyped Object.
 */
package com.norvatia.shop29cm;

import android.view.View;

/**
 * 리스트 아이템(상품, 데이터셀 등)의 클릭과 하트 클릭을 받는 공통 리스너
 */
public interface CommonItemClickListener {
	void onItemClick(View view, Object data);

	void onHeartClick(View view, Object data);
}
