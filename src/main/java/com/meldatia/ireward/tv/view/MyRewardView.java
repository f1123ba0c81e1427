/*
 * Draws a 4×4 lottery board on a SurfaceView whose twelve border cells each show a prize picture
 * on a fixed colour, and moves a highlight clockwise round the border until it stops on a randomly
 * chosen cell. Callers pass the pictures, result lists and probability list, then call start().
 * The surface callbacks start and stop a background thread that calls draw() about every 100 ms.
 * When a spin ends, the listener gets that cell's entries from the three result lists.
 */
package com.meldatia.ireward.tv.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.meldatia.ireward.tv.model.RewardType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

/**
 * 大转盘
 *
 */

public class MyRewardView extends SurfaceView implements SurfaceHolder.Callback, Runnable  {

    /**
     * 列表中的方格背景数组
     */
    private int[]				squareBgArr				= new int[]{
            0xFF8670FF,0xFFEA0001,0xFF8ED9F9,
            0xFFFEF9B9,0xFFFDDE2E,0xFF8ED9F9,
            0xFFFEFAD0,0xFFFFF79A,0xFFFFB119,
            0xFFFFD6E8,0xFF9FF9F7,0xFFFA598F
    };
    
    /**
     * 绘图相关
     */
    private SurfaceHolder		mHolder;
    private Canvas				mCanvas;

    private Context mCtx;
    /**
     * 方格宽度
     */
    private int					squareWidth;
    /**
     * Side of the square view, set in onMeasure; draw() splits it into four cells per row.
     */
    private int panWidth;
    /**
     * 线程相关变量
     */
    private volatile boolean isThreadRunning;	// 绘制线程是否运行
    private volatile Thread drawThread;
    
    /**
     * 本组件被赋予的任务
     */
    private List<Bitmap> 	bits 			= new ArrayList<>();			// 每个方格的图片
    /**
     * These three lists are read at the chosen grid index when a spin ends; their setters copy the
     * given elements in.
     */
    private List<String> 	squareTypeArr 	= new ArrayList<>();
    private List<Integer> 	LuckTypes 		= new ArrayList<>();			//奖品类型
    private List<Long> 		LuckId 			= new ArrayList<>();			//奖品ID
    private List<RewardType>types 			= new ArrayList<>();		//概率列表

    private int 				scrollBg 		= 0x66FFF3B2;	// 转盘滚动的方格背景色

    private boolean 			isScrolling 	= false;				// 表示组件是否开始旋转
    private boolean 			isStart 		= false;					// 是否开始旋转
    private int 				position 		= 0;					// 当前高亮方格位置
    private int 				scrollNum	;							// 中奖位置

    private int 				maxScrollBlock 	= 24;					// 最大旋转长度
    private int 				blockScrolled 	= 0;					// 已滚动的方格数
    private int currentSleepTime;										// 当前睡眠时间
    private OnResultListener resultListener;							//结果接口

    
	/**
	 * 初始化
	 * 
	 * @param context
	 * @param attr
	 */
    public MyRewardView(Context context, AttributeSet attr) {
        // Registering as the holder callback lets surface creation and destruction start and stop
        // the drawing thread; the translucent format lets unpainted areas stay see-through.
        super(context, attr);
        mCtx = context;
        mHolder = getHolder();
        mHolder.addCallback(this) ;
        this.setFocusable(true) ;
        this.setFocusableInTouchMode(true) ;
        this.setKeepScreenOn(true) ;
        this.setZOrderOnTop(true);
        this.setZOrderMediaOverlay(true);
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
    }

    public void setBitmaps(List<Bitmap> bitmaps){
      this.bits.clear();
      this.bits.addAll(bitmaps);
    }
    public void setsquareTypeArr(List<String> squareTypeArray){
     this.squareTypeArr.clear();
     this.squareTypeArr.addAll(squareTypeArray);
    }

    public void setLuckTypesAndId(List<Integer> types,List<Long> ids ){
        this.LuckTypes.clear();
        this.LuckTypes.addAll(types);
        this.LuckId.clear();
        this.LuckId.addAll(ids);
    }
    /**
     * Keeps the caller's list itself rather than a copy, so later changes reach the next spin;
     * calculateProbability needs at least one entry.
     */
    public void setTypes(List<RewardType> types){
      this.types= types;
    }
    public MyRewardView(Context context) {
        this(context, null);
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
        isThreadRunning = true ;
        drawThread = new Thread(this);
        drawThread.start() ;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.isThreadRunning = false ;
    }

	/**
	 * Paces frames to at least 100 ms: a quick draw is padded with sleep, while a draw that
	 * already slept during a spin gets no extra wait.
	 */
	@Override
	public void run() {
		// A thread left from an earlier surface ends once a newer one has started.
		while (isThreadRunning && drawThread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            draw();
            long end = System.currentTimeMillis();
            try {
                if (end - start < 100) {
                    Thread.sleep(100 - (end - start));
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
	}

	/**
	 * 渲染绘图
	 */
    private void draw() {
        try {
            mCanvas = mHolder.lockCanvas();
            if (mCanvas != null) {
                mCanvas.drawColor(0x00FFFFFF);
                squareWidth = panWidth / 4;

                int colorTemp = 0;
                int imageTemp = 0 ;
                // Border cells are visited in row-major order, so index 0–3 fills the top row, 4
                // and 5 the second row's ends, 6 and 7 the third's, and 8–11 the bottom row; bits
                // needs twelve pictures, or the frame's exception is caught and printed.
                for (int i = 0; i < 4; i++) {
                    for (int j = 0; j < 4; j++) {

                        // 中间的四个方格不绘制
                        if ((i == 1 || i == 2) && (j == 1 || j == 2)) {
                            colorTemp++;
                            continue;
                        }

                        int xPos = j * squareWidth;
                        int yPos = i * squareWidth;
                        int xEnd = xPos + squareWidth;
                        int yEnd = yPos + squareWidth ;

                        Paint squareBg = new Paint();
                        squareBg.setColor(squareBgArr[imageTemp]);
                        Rect square = new Rect(xPos, yPos, xEnd, yEnd);
                        mCanvas.drawRect(square, squareBg);
                        mCanvas.drawBitmap(bits.get(imageTemp), null, square, null) ;
                        imageTemp++ ;
                    }
                }



                // The first frame after start() resets position and picks the target; later frames
                // only highlight the current cell and step on.
                if (isStart) {
                    if (!isScrolling) {
                        position = 0;
                        scrollNum = calculateProbability();//计算概率
                    }
                    isScrolling = true;
                    blockScrolled++;
                    int[] tempPoint = getRect(position, squareWidth);
                    Rect tempRect = new Rect(tempPoint[0], tempPoint[1],
                            tempPoint[2], tempPoint[3]);
                    Paint whitePaint = new Paint();
                    whitePaint.setColor(scrollBg);
                    mCanvas.drawRect(tempRect, whitePaint);
                    // Every sleep here happens before the canvas is posted in finally, so each
                    // highlight appears only after its delay.
                    if (blockScrolled > maxScrollBlock) {
                        stopRotateSlowly(scrollNum,position);
                    } else {
                        SystemClock.sleep(100);
                    }
                    position = getNextPosition();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
			if (mCanvas != null) {
				mHolder.unlockCanvasAndPost(mCanvas);
            }
		}
	}

	/**
	 * 缓慢停止旋转
	 * 
	 * @param scrollNum
	 * @param currentPosition
	 */
    private void stopRotateSlowly(int scrollNum,int currentPosition) {
        // With k = blockScrolled − 24 the pause is k(k+30) ms: 31 ms at k=1, 451 ms at k=11, 504
        // ms at k=12, so the spin can stop only from step 36 on.
        currentSleepTime = (blockScrolled - maxScrollBlock) * (blockScrolled + 30 - maxScrollBlock);
        SystemClock.sleep(currentSleepTime);
        if (currentSleepTime > 500) {
            // The spin ends only when the highlight sits on the target grid index; the listener
            // then runs on the drawing thread, not the UI thread.
            if (scrollNum == currentPosition) {
                isStart = false;
                isScrolling = false;
                blockScrolled = 0;
                if (resultListener != null) {
                	resultListener.show(squareTypeArr.get(scrollNum),LuckTypes.get(scrollNum),LuckId.get(scrollNum));
                }
            }
        }
	}

    /**
     * 计算概率
     * @return wincode
     */
    private int calculateProbability() {
       // The median of five random draws in [0, 2 × types[0].probability) is the tag; scanning
       // from the last entry down, the first entry after entry 0 whose probability is at least the
       // tag wins, with entry 0 as fallback. E.g. probability 50 gives draws below 100, and sorted
       // draws 3, 20, 41, 77, 90 give tag 41. types[0].probability must be positive, because
       // nextInt needs a positive bound.
       int type = types.get(0).index;
       Random rand = new Random();
       int size = types.size();

       int n = (types.get(0).probability)*2;
       int[] r = new int[5];
       for(int i = 0;i<5;i++){
           r[i] = rand.nextInt(n);
       }
       Arrays.sort(r);
       int tag = r[2];
       for(int j = size-1;j>=0;j--){
           if (j==0){
               type = types.get(j).index;
           }else {
               int m = types.get(j).probability;
               if (tag<=m){
                   type = types.get(j).index;
                   break;
               }
           }
       }
        // The result must be one of the border indices on the path, because the spin stops only
        // when position equals it.
        return type;
    }
    /**
	 * 启动旋转
	 */
	public void start() {
		// Ignored while a spin is running; otherwise it only raises the flag, and the drawing
		// thread picks the target on its next frame.
		if (!isScrolling)
        {
			position = 0;
			isStart = true;
        }
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Forces a square view, so an 800×600 measurement becomes 600×600.
        panWidth = Math.min(getMeasuredWidth(), getMeasuredHeight());
        this.setMeasuredDimension(panWidth, panWidth);
    }

    /**
     * 获取用以填充的矩形区域
     * 
     * @param index
     * @param cellWidth
     * @return
     */
    private int[] getRect(int index, int cellWidth) {
        int[] rect = new int[4];
        // Maps grid index row*4+col to its cell bounds; index 6 with 100 px cells gives 200, 100,
        // 300, 200.
        rect[0] = (index % 4) * cellWidth;
        rect[1] = (index / 4) * cellWidth;
        rect[2] = rect[0] + cellWidth;
        rect[3] = rect[1] + cellWidth;
        return rect;
    }

    /**
     * 获取下一个位置位移
     * 
     * @return
     */
    private int getNextPosition() {
        // Steps clockwise round the border: 0→1→2→3→7→11→15→14→13→12→8→4→0; the inner indices 5,
        // 6, 9 and 10 fall to the default and return 0.
        switch (position) {
        case 0:
        case 1:
        case 2:
            return position + 1;
        case 3:
            return 3 + 1 * 4;
        case 4:
            return 0;
        case 7:
            return 7 + 1 * 4;
        case 8:
            return 4;
        case 11:
            return 7 + 2 * 4;
        case 12:
            return 8;
        case 13:
        case 14:
        case 15:
            return position - 1;
        default:
            break;
        }
        return 0;
    }

	/**
	 * 设置结束监听
	 * 
	 * @param rl
	 */
	public void setResultListener(OnResultListener rl) {
        this.resultListener = rl;
    }

    /**
     * 结束监听器
     * 
     *
     */
    public interface OnResultListener {
        public void show(String type, int goods_type, long goods_id);
    }

}
