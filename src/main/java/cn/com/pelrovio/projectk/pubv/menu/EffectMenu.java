/*
 * Lays out items from an EffectMenuAddapter as square grid pages placed side by side, and moves
 * between pages by horizontal swiping with a 3D flip made by rotating pages around the vertical
 * axis. onLayout builds one Group per page and places the pages at multiples of the widget width.
 * The touch handlers scroll the view and set the rotation angles, and on release they start a
 * Scroller that snaps to a page boundary. computeScroll then advances the scroll and the angles on
 * each frame, and drawChild draws only the current page and the neighbour being revealed.
 */
package cn.com.pelrovio.projectk.pubv.menu;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

import com.selnetor.meeting.R;

@SuppressLint("WrongCall")
/**
 * @category 带动画的九宫格形式的菜单栏
 * 
 */
public class EffectMenu extends ViewGroup {

	private int menuRows = 0;
	private int menuColumn = 0;
	private int childViewSize = 0;
	private int childSpace = 0;
	private int childLayoutstartX = 0;
	private int childLayoutstartY = 0;
	private EffectMenuAddapter addapter;
	private View convertView = null;
	private float move_startX;
	private float move_finalX;
	private float move_finalY;
	private float move_lastX;
	private float move_lastY;
	private int init_moveVectorX;
	private int pageNum = 1;
	private int currentSelectPage = 0;
	/**
	 * Y-axis rotation in degrees of the current page; secondPagerotateY is the neighbour's, and
	 * its magnitude is set to MaxPagerotateY minus this one's.
	 */
	private int currentPagerotateY = 0;
	private int secondPagerotateY = 0;
	private int MaxPagerotateY = 0;
	/**
	 * Sign of the drag, positive to the right; drawChild uses it to choose the previous or the
	 * next page as the neighbour.
	 */
	private float moveDirection = 0;
	private Scroller mScroller;
	private long mLastActionTime;
	private onPageChangeListener pageChangeListener;
	/**
	 * Set for a short rightward drag that snaps back to the same page, so computeScroll keeps the
	 * page index and uses angles that shrink toward 0; it is cleared when the scroll lands on a
	 * page boundary.
	 */
	private boolean isMoveback = false;
	private int horizontall_velocity;
	private int Vitical_velocity;
	private long starActionTime;
	private final static int velocity_controller = 1;
	private int WidgetWidth;
	private int WidgetHight;

	public EffectMenu(Context context) {
		super(context);
		if (mScroller == null) {
			mScroller = new Scroller(context);
		}
	}

	public EffectMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs,
				R.styleable.mlistview);
		// Rows and columns default to a 3x3 grid.
		menuRows = typeArray.getInt(R.styleable.mlistview_misc_m1_rows, 3);
		menuColumn = typeArray.getInt(R.styleable.mlistview_misc_m2_columns, 3);
		if (mScroller == null) {
			mScroller = new Scroller(context);
		}
	};

	/**
	 * On each frame while the Scroller runs, this takes its position, works out the page and
	 * angles from the offset within the page, and redraws. Example: with width 720 and scrollX
	 * 900, the page is 1 and the remainder is 180, a quarter of a page, so the angle is -22
	 * degrees.
	 */
	@Override
	public void computeScroll() {
		if ((mScroller.computeScrollOffset())) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			init_moveVectorX = getScrollX() * velocity_controller;
			if (isMoveback) {
				currentPagerotateY = 90
						- (int) (((float) (init_moveVectorX % WidgetWidth) / WidgetWidth) * 90);
				// At a page boundary the formula gives 90, which is reset to 0 so the settled page
				// is drawn flat.
				if (currentPagerotateY == 90)
					currentPagerotateY = 0;
			} else {
				currentSelectPage = init_moveVectorX / WidgetWidth;
				currentPagerotateY = -(int) (((float) (init_moveVectorX % WidgetWidth) / WidgetWidth) * 90);
			}
			secondPagerotateY = MaxPagerotateY - Math.abs(currentPagerotateY);
			if (init_moveVectorX % WidgetWidth == 0) {
				isMoveback = false;
			}
			postInvalidate();
			// Scroller marks itself finished on the frame that reaches the end, so the listener
			// fires once per snap.
			if (mScroller.isFinished() && pageChangeListener != null) {
				pageChangeListener.onPagechange();
			}
		}
	}

	/*
	 * 该方法中获得的宽度即自定义布局获得的宽度 变量：WidgetWidth
	 * WidgetHight
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		WidgetWidth = MeasureSpec.getSize(widthMeasureSpec);
		WidgetHight = MeasureSpec.getSize(heightMeasureSpec);

		// Largest combined angle, (width-1)/width of 90; for example 89 for a width of 720.
		MaxPagerotateY = (int) ((((float) (WidgetWidth - 1)) / WidgetWidth) * 90);
		if (WidgetWidth > WidgetHight) {
			// The grid fits a square on the shorter side, centred on the longer one: each cell
			// takes 7 of 8 units per cell, plus one extra unit. Example: 720x1280 with a 3x3 grid
			// gives 720/25 = 28, so cell 196, gap 28, start X 28 and start Y 308.
			childViewSize = WidgetHight / (8 * ((menuColumn > menuRows) ? (menuRows): (menuColumn)) + 1) * 7;
			childSpace = childViewSize / 7;
			childLayoutstartX = childSpace + (WidgetWidth - WidgetHight) / 2;
			childLayoutstartY = childSpace;

		} else {
			childViewSize = WidgetWidth / (8 * ((menuColumn > menuRows) ? (menuRows): (menuColumn)) + 1) * 7;
			childSpace = childViewSize / 7;
			childLayoutstartX = childSpace;
			childLayoutstartY = childSpace + (WidgetHight - WidgetWidth) / 2;

		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			move_startX = ev.getX();
			move_lastX = ev.getX();
			move_lastY = ev.getY();
			moveDirection = 0f;
			mLastActionTime = System.currentTimeMillis();
			starActionTime = mLastActionTime;
			break;
		case MotionEvent.ACTION_UP:
			break;
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			move_finalY = ev.getY();
			horizontall_velocity = (int) ((move_finalX - move_lastX)
					/ (System.currentTimeMillis() - mLastActionTime) * 1000);
			Vitical_velocity = (int) ((move_finalY - move_lastY)
					/ (System.currentTimeMillis() - mLastActionTime) * 1000);
			horizontall_velocity = Math.abs(horizontall_velocity);
			Vitical_velocity = Math.abs(Vitical_velocity);
			move_lastX = move_finalX;
			move_lastY = move_finalY;
			mLastActionTime = System.currentTimeMillis();

			// 手势开始不久且以水平滑动为主时拦截事件
			if ((System.currentTimeMillis() - starActionTime) < 100) {

				if (horizontall_velocity > Vitical_velocity) {
					if ((Math.abs(move_finalX - move_startX) > 10)) {
						flag = true;
					}
				}
			}
			break;
		}
		return flag;
	}

	/* 触屏事件监听
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			move_finalX = ev.getX();
			init_moveVectorX = (int) (init_moveVectorX + move_finalX - move_startX);
			// On release, the drag d = finalX - startX picks the snap target. On the first page a
			// right drag returns to 0, on the last page a left drag returns to the page start, and
			// d < -40 advances to the next page boundary.
			if ((currentSelectPage == 0) && (move_finalX - move_startX > 0)) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX(), 0, 200);
			} else if ((currentSelectPage >= pageNum - 1)
					&& (move_finalX - move_startX < 0)) {
				mScroller.startScroll(getScrollX(), 0, -getScrollX()
						% WidgetWidth, 0, 200);
			} else if (((move_finalX - move_startX) < -40)) {
				mScroller.startScroll(getScrollX(), 0, WidgetWidth
						- (getScrollX() % WidgetWidth), 0, 200);
			} else if (((move_finalX - move_startX) > 40)) {
				// A drag with d > 40 on page p leaves scrollX inside page p-1, so dropping the
				// remainder lands on the previous page. Example: width 720, page 2 at 1440, a drag
				// of 100 gives 1340, minus 620 ends at 720.
				mScroller.startScroll(getScrollX(), 0, -getScrollX()
						% WidgetWidth, 0, 200);
			} else if ((move_finalX - move_startX) > -40
					&& (move_finalX - move_startX) < 0) {
				// A short left drag drops its small remainder and returns to the current page.
				mScroller.startScroll(getScrollX(), 0, -getScrollX()
						% WidgetWidth, 0, 200);

			} else if ((move_finalX - move_startX) < 40
					&& (move_finalX - move_startX) > 0) {
				// A short right drag leaves scrollX just below the page start, so scrolling
				// forward by width minus remainder returns to the same page. Drags of exactly 0,
				// 40 or -40 px start no scroll.
				isMoveback = true;
				mScroller.startScroll(getScrollX(), 0, WidgetWidth
						- getScrollX() % WidgetWidth, 0, 200);

			}
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			move_finalX = ev.getX();
			moveDirection = move_finalX - move_startX;
			scrollTo((int) ((init_moveVectorX + move_startX - move_finalX) / velocity_controller), 0);
			// One full widget width of drag equals 90 degrees; the neighbour gets the remaining
			// angle, with the sign opposite to the current page's.
			currentPagerotateY = (int) (((move_finalX - move_startX) / WidgetWidth) * 90);
			int retmp = MaxPagerotateY - Math.abs(currentPagerotateY);
			secondPagerotateY = (move_finalX - move_startX > 0) ? (-1) * retmp
					: retmp;
			invalidate();
			break;
		}
		return true;
	}

	/*
	 * 将指定viewgroupd中的子view绘制出来，并对其VIEW进行一些变化
	 */
	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean isdraw = true;
		// Group ids are page indexes; pages other than the current one and its revealed neighbour
		// are not drawn at all.
		if (child.getId() == currentSelectPage) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(currentPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			// Translating to the page's centre in scrolled coordinates before the rotation, and
			// back after it, makes the page turn about its own vertical centre line.
			matrix.preTranslate(-WidgetWidth / 2 - currentSelectPage
					* WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2 + currentSelectPage
					* WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			isdraw = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		} else if (moveDirection > 0 && (child.getId() + 1 == currentSelectPage)) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-WidgetWidth / 2 - (currentSelectPage - 1)
					* WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2 + (currentSelectPage - 1)
					* WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			isdraw = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		} else if (moveDirection < 0 && (child.getId() - 1 == currentSelectPage)) {
			Camera camera = new Camera();
			Matrix matrix = new Matrix();
			canvas.save();
			camera.save();
			camera.rotateY(secondPagerotateY);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-WidgetWidth / 2 - (currentSelectPage + 1)
					* WidgetWidth, -WidgetHight / 2);
			matrix.postTranslate(WidgetWidth / 2 + (currentSelectPage + 1)
					* WidgetWidth, WidgetHight / 2);
			canvas.concat(matrix);
			isdraw = super.drawChild(canvas, child, drawingTime);
			canvas.restore();
		}
		return isdraw;
	}

	@Override
	/**
	 * changed 尺寸是否发生改变
	 * l,t,r,b 为当前视图的上左右下的坐标
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			if (addapter == null) {
				return;
			}
			removeAllViews();
			int childCount = addapter.getViewCount();
			// Ceiling division: 10 items on a 3x3 grid give 1 page plus 1 for the remainder, so 2
			// pages.
			pageNum = childCount / (menuRows * menuColumn);
			if ((childCount % (menuRows * menuColumn)) != 0) {
				pageNum += 1;
			}// 根据每页要显示的个数动态分配页数

			Group group = null;
			for (int i = 0; i < childCount; i++) {
				if ((i % (menuColumn * menuRows)) == 0) {
					group = new Group(getContext());
					/** 最好是将group的id设置为页数 */
					group.setId(i / (menuColumn * menuRows));
					addView(group, WidgetWidth, WidgetHight);
				}
				// convertView is never assigned, so the adapter is always asked for a new view.
				View child = addapter.getView(i, convertView, this);
				group.addView(child, childViewSize, childViewSize);
			}
			for (int j = 0; j < getChildCount(); j++) {
				getChildAt(j).layout(WidgetWidth * j, 0, WidgetWidth * (j + 1),
						WidgetHight);
			}
		}
	}

	/**
	 * One page; places its children row by row in a menuRows by menuColumn grid, using the sizes
	 * from onMeasure.
	 */
	private class Group extends ViewGroup {
		// 构造函数继承父类
		public Group(Context context) {
			super(context);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			if (changed) {
				int column, row;
				// Widgets 320 px wide or less use a fixed 35 px left offset and a 29 px column
				// step instead of the centred start and the computed gap.
				if (WidgetWidth <= 320) {
					for (int i = 0; i < getChildCount(); i++) {
						column = i % (menuColumn);
						row = (i / menuColumn) % menuRows;
						getChildAt(i).measure(
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY));
						getChildAt(i).layout(
								(childViewSize + 29) * column + 35,
								childLayoutstartY
										+ (childViewSize + childSpace) * row,
								35 + (childViewSize + 29)
										* column + childViewSize,
								childLayoutstartY
										+ (childViewSize + childSpace) * row
										+ childViewSize);
					}
				} else {
					for (int i = 0; i < getChildCount(); i++) {
						column = i % (menuColumn);
						row = (i / menuColumn) % menuRows;
						getChildAt(i).measure(
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY),
								MeasureSpec.makeMeasureSpec(childViewSize,
										MeasureSpec.EXACTLY));
						getChildAt(i).layout(
								childLayoutstartX
										+ (childViewSize + childSpace) * column,
								childLayoutstartY
										+ (childViewSize + childSpace) * row,
								childLayoutstartX
										+ (childViewSize + childSpace) * column
										+ childViewSize,
								childLayoutstartY
										+ (childViewSize + childSpace) * row
										+ childViewSize);
					}
				}
			}
		}
	};

	/*
	 * 布局时需要初始化详细子view时返回对应子view的数量
	 */
	public interface EffectMenuAddapter {
		public int getViewCount();

		public View getView(int position, View convertView, ViewGroup parent);

	}

	/*
	 * 设置界面显示详细子控件
	 */
	public void setAddapter(EffectMenuAddapter addapter) {
		this.addapter = addapter;
		notifyDateChange();
	}

	public int getPageNum() {
		return pageNum;
	}

	/*
	 * 获得当前显示的页序号
	 */
	public int getCurrentSelectPage() {
		return currentSelectPage;
	}

	/* 改变界面时重新布局
	 */
	public void notifyDateChange() {
		// Calls onLayout with changed set, which rebuilds the pages at once from the last measured
		// size; that size is 0 before the first measure.
		onLayout(true, 0, 0, 0, 0);
	}

	public interface onPageChangeListener {
		public void onPagechange();
	};

	public void setPageChangeListener(onPageChangeListener pageChangeListener) {
		this.pageChangeListener = pageChangeListener;
	}

}
