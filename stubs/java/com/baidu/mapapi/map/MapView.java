/* Stand-in for Baidu map SDK's MapView. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.baidu.mapapi.model.LatLng;

/**
 * A FrameLayout whose child 0 is the map surface (plain drawing: route lines, markers as dots, the user's
 * position) and child 1 a small logo; an info window is shown as a further child. A tap on the surface (touch
 * down and up in place, or its performClick, which taps the last touch point or else the centre) goes to
 * BaiduMap's listeners.
 */
public class MapView extends FrameLayout {
    private final BaiduMap map;
    private final Surface surface;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        map = new BaiduMap(this);
        surface = new Surface(context);
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        View logo = new View(context);
        logo.setBackgroundColor(0xFF3385FF);
        LayoutParams logoParams = new LayoutParams((int) (40 * density), (int) (14 * density), Gravity.LEFT | Gravity.BOTTOM);
        logoParams.leftMargin = (int) (8 * density);
        logoParams.bottomMargin = (int) (8 * density);
        addView(logo, logoParams);
    }

    public BaiduMap getMap() {
        return map;
    }

    /**
     * Only redraws the surface and re-lays out an open info window, whereas Baidu's MapView
     * resumes its map rendering here.
     */
    public void onResume() {
        refresh();
    }

    /**
     * Does nothing, whereas Baidu's MapView pauses map rendering in onPause.
     */
    public void onPause() {
    }

    /**
     * Only calls BaiduMap.clear, whereas Baidu's MapView releases the map itself in onDestroy.
     */
    public void onDestroy() {
        map.clear();
    }

    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void refresh() {
        surface.invalidate();
        if (map.infoWindow != null) {
            requestLayout();
        }
    }

    void showInfoView(View view) {
        addView(view, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoView(View view) {
        removeView(view);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        InfoWindow window = map.infoWindow;
        if (window != null) {
            Point p = map.getProjection().toScreenLocation(window.position);
            int w = window.view.getMeasuredWidth();
            int h = window.view.getMeasuredHeight();
            int l = p.x - w / 2;
            int t = p.y + window.yOffset - h;
            window.view.layout(l, t, l + w, t + h);
        }
    }

    private class Surface extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        private final float density;
        private float downX, downY;
        private float tapX = -1, tapY = -1;

        Surface(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            density = getResources().getDisplayMetrics().density;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    if (Math.hypot(event.getX() - downX, event.getY() - downY) <= touchSlop) {
                        tapX = event.getX();
                        tapY = event.getY();
                        performClick();
                    }
                    break;
            }
            return true;
        }

        @Override
        public boolean performClick() {
            super.performClick();
            float x = tapX >= 0 ? tapX : mapWidth() / 2f;
            float y = tapY >= 0 ? tapY : mapHeight() / 2f;
            tapX = -1;
            tapY = -1;
            map.tap(x, y);
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawColor(0xFFF1EEE8);
            Projection projection = map.getProjection();
            paint.setStyle(Paint.Style.STROKE);
            for (Overlay overlay : map.overlays) {
                if (overlay instanceof Polyline) {
                    Polyline line = (Polyline) overlay;
                    paint.setColor(line.color);
                    paint.setStrokeWidth(line.width);
                    Point previous = null;
                    for (LatLng point : line.points) {
                        Point p = projection.toScreenLocation(point);
                        if (previous != null) {
                            canvas.drawLine(previous.x, previous.y, p.x, p.y, paint);
                        }
                        previous = p;
                    }
                }
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFE8453C);
            for (Overlay overlay : map.overlays) {
                if (overlay instanceof Marker) {
                    Point p = projection.toScreenLocation(((Marker) overlay).position);
                    canvas.drawCircle(p.x, p.y, 6 * density, paint);
                }
            }
            MyLocationData data = map.myLocationData;
            if (map.myLocationEnabled && data != null) {
                Point p = projection.toScreenLocation(new LatLng(data.latitude, data.longitude));
                paint.setColor(0x303385FF);
                canvas.drawCircle(p.x, p.y, (float) (data.accuracy / map.metresPerPixel()), paint);
                paint.setColor(0xFF3385FF);
                canvas.drawCircle(p.x, p.y, 5 * density, paint);
            }
        }
    }
}
