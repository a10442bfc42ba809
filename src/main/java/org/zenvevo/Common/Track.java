/*
 * Computes the screen path of a thrown paper, one position per frame. SetLevel copies a row of the
 * level table into m_LevelInfo. SetThrowAngle checks the angle against that row's limits and, if
 * it fits, CalcTrack fills m_nTrackX and m_nTrackY. GetTrack then copies the position for a chosen
 * frame into G.m_nCenterX and G.m_nCenterY. SetLevel must therefore come before SetThrowAngle, or
 * the limits and start point are still zero.
 */
package org.zenvevo.Common;

public class Track{
	public enum State {
		STATE_NONE,
		STATE_IN,
		STATE_SIDE_IN,			// 側面突入
		STATE_RING_IN,			// リング突入
		STATE_RING_OUT,			// リングから出てくる
		STATE_OUT,
		STATE_RING_IN_VISIBLE
	}
	public enum Machine {
		MACHINE_IPHONE,
		MACHINE_IPAD
	}
	
	/**
	 * Filled only by SetLevel. GetLevelInfo returns this same object, not a copy.
	 */
	public class LevelInformation {
		public int nFlyTop ;
		public int nFlyRight;
		public int nPaperInitX;
		public int nPaperInitY;
		public int nUpFrameNum;
		public float rInitScale;
		public float rTopScale;
		public float rLastScale;
		public int nStartAngle;
		public int nEndAngle;
		//monster
		public int nMonsterX;
		public int nMonsterY;
		public float rMulWindEffect;
		//gravity value
		public float xGravityValue;
		public float yGravityValue;
		//monster scale
		public float rMonsterScale;
	};
	public static int UP_FRAME_NUM = 15;
	public int DOWN_FRAME_NUM = UP_FRAME_NUM;
	public int DROP_FRAME_NUM = 2;
	public int BACK_FRAME_NUM = 10;
	public int BACK_HALF_FRAME_NUM = 4;
	public int RING_OUT_FRAME_NUM = 10;
	public static int STOP_FRAME_NUM = 8;
	public int TOP_FRAME_NUM = 4;
	public int BACK_FROM_FLOOR_FRAME_NUM = 4;
	/**
	 * With the defaults this is 15+15+2+10+8 = 50. It is computed during construction from the
	 * fields above it, so those must stay declared first.
	 */
	public int TOTAL_FRAME_NUM =  UP_FRAME_NUM + DOWN_FRAME_NUM + DROP_FRAME_NUM + RING_OUT_FRAME_NUM + STOP_FRAME_NUM;
	
	public static int IPHONE_ROUND_LIMIT	= 8;
	public int	IPAD_ROUND_LIMIT	= 8;
	public float UPTIME	 = 1.0f;
	public float DOWNTIME = 1.0f;
	public float DROPTIME = 0.3f;
	public float BACKTIME = 0.3f;

	public float MAX_WIND	= 7.5f;
	
	LevelInformation m_LevelInfo = new LevelInformation();
	int m_nWindDirect;
	float m_rWindSpeed;
	float m_rThrowAngle;
	boolean m_fSuccess;
	
	Machine m_nMachine;

	int m_nRealFrameNum;
	
	/**
	 * Sized once per instance. CalcTrack writes UP_FRAME_NUM entries, so UP_FRAME_NUM must not
	 * exceed TOTAL_FRAME_NUM.
	 */
	int[] m_nTrackX = new int[TOTAL_FRAME_NUM];
	int[] m_nTrackY = new int[TOTAL_FRAME_NUM];	
	int[] m_nRound = new int[TOTAL_FRAME_NUM];	
	int m_nCurrentFrameIndex;
	int m_nCurrentRoundIndex;
	int m_nFrameNum;
	int LV_NUM = 8;
	/**
	 * One row per level, indexed 0 to 7. The scale columns read G.rX when each Track is
	 * constructed. SetLevel ignores column 4 and uses UP_FRAME_NUM directly.
	 */
	float[][] LEVEL_INFO_ARRAY_FOR_IPAD = new float[][]{
			// paper x, paper y, monster x, monster y, up frames, fly right, fly top,
			// init scale, top scale, last scale, start angle, end angle, wind effect,
			// x gravity, y gravity, monster scale
			{384, 934,	300, 300,  UP_FRAME_NUM, 840, 200, 0.75f*G.rX,	 0.45f*G.rX,			0.25f*G.rX,			40, 140, 1.2f, 20, -80, 1.0f},
			{384, 970,	300, 300,  UP_FRAME_NUM, 840, 200,	0.7f*G.rX,	 0.2f*G.rX,			0.1f*G.rX,			40, 140, 1.3f, 20, -80, 0.8f},
			{384, 970,	300, 300,  UP_FRAME_NUM, 840, 80,	0.7f*G.rX,	 0.15f*G.rX,			0.1f*G.rX,			40, 140, 1.4f, 20, -80, 0.7f},
			{384, 970,	300, 300,  UP_FRAME_NUM, 840, 200,	0.7f*G.rX,	 0.15f*G.rX,			0.1f*G.rX,			40, 140, 1.5f, 20, -80, 0.6f},
			{384, 970,	300, 300,  UP_FRAME_NUM, 840, 120,	0.7f*G.rX,	 0.11f*G.rX,			0.05f*G.rX,			40, 140, 1.6f, 20, -80, 0.5f},
			{384, 940,	300, 300,  UP_FRAME_NUM, 840, 200,	0.7f*G.rX,	 0.25f*G.rX,			0.15f*G.rX,			40, 140, 1.2f, 20, -80, 0.9f},
			
			{384, 950,	300, 300,  UP_FRAME_NUM, 840, 100,	0.7f*G.rX,	 0.1f*G.rX,			0.05f*G.rX,			40, 140, 1.8f, 20, -80, 0.5f},
			{384, 940,	300, 300,  UP_FRAME_NUM, 840, 90,	0.7f*G.rX,	 0.05f*G.rX,			0.02f*G.rX,			40, 140, 1.9f, 20, -80, 0.25f},
	
	};
	
	
	public Track()
	{
		m_nCurrentFrameIndex	= 0;
		// Direction 1 with speed 0 keeps the wind term at zero until SetWindSpeed is called.
		SetWindSpeed(1,0);
		SetMachine(Machine.MACHINE_IPHONE);
	}	
	/**
	 * nLevelNum outside 0 to 7 throws ArrayIndexOutOfBoundsException. Paper position and fly
	 * limits are multiplied by G.rPX or G.rPY, but monster position is copied unscaled.
	 */
	public void SetLevel(int nLevelNum)
	{
		m_LevelInfo.nFlyTop = (int)((int)LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][6]*G.rPY);
		m_LevelInfo.nFlyRight = (int)(LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][5]*G.rPX);
		m_LevelInfo.nPaperInitX = (int)(LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][0]*G.rPX);
		m_LevelInfo.nPaperInitY =	(int)(LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][1]*G.rPY);

		m_LevelInfo.nUpFrameNum = UP_FRAME_NUM;
		m_LevelInfo.rInitScale = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][7];
		m_LevelInfo.rTopScale = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][8];
		m_LevelInfo.rLastScale = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][9];
		m_LevelInfo.nStartAngle = (int)LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][10];
		m_LevelInfo.nEndAngle = (int)LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][11];
		m_LevelInfo.rMulWindEffect = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][12];
		
		
		m_LevelInfo.nMonsterX = (int)LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][2];
		m_LevelInfo.nMonsterY = (int)LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][3];
		m_LevelInfo.xGravityValue = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][13];
		m_LevelInfo.yGravityValue = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][14];
		m_LevelInfo.rMonsterScale = LEVEL_INFO_ARRAY_FOR_IPAD[nLevelNum][15];

	}
	public void SetMachine(Machine nMachine)
	{
		m_nMachine = nMachine;
	}
	
	public LevelInformation GetLevelInfo()
	{
		return m_LevelInfo;
	}
	
	/**
	 * The angle is converted with 180/G.PI and truncated, then checked against the row's limits,
	 * which are 40 and 140 in every row. On rejection it returns 0 and leaves the previous track
	 * and frame count in place, although m_rThrowAngle is already overwritten.
	 */
	public int SetThrowAngle(float rThrowAngle)
	{
		m_rThrowAngle = rThrowAngle;
		int nAngle = (int)(m_rThrowAngle*180/G.PI);
		
		if(	nAngle < m_LevelInfo.nStartAngle ||
				nAngle > m_LevelInfo.nEndAngle)
			return 0;
		CalcTrack();
		return 1;
	}
	public void CalcTrack()
	{
		m_nFrameNum = 0;
		m_nCurrentFrameIndex = 0;
		m_nRealFrameNum = 0;
		m_fSuccess = false;
				
		// With UPTIME 1.0 and 15 frames the step is 1/15 s. The last frame, i = 14, is at 14/15 s,
		// just before UPTIME.
		float rInterval = UPTIME/UP_FRAME_NUM;
		float rUpAy = 2* (m_LevelInfo.nPaperInitY-m_LevelInfo.nFlyTop)/Com.Sqr(UPTIME);
		// Setting v0 = a·UPTIME in y = v0·t − a·t²/2 brings vertical speed to zero exactly at
		// UPTIME.
		float rV0y = rUpAy*UPTIME;
		float rMaxX = m_LevelInfo.nFlyRight-m_LevelInfo.nMonsterX;
		float rWindAx = 2*rMaxX*m_rWindSpeed*m_nWindDirect*m_LevelInfo.rMulWindEffect/MAX_WIND;
		float rMaxY = rV0y*(float)(Math.cos(m_rThrowAngle)/Math.sin(m_rThrowAngle));
		float rInitScale = m_LevelInfo.rInitScale;
		m_nCurrentRoundIndex = -1;
		
		// rising part of the throw
		for(int i=0; i < UP_FRAME_NUM; i++)
		{
			float rTime = rInterval*i;
			int nRealY = (int)(rV0y*rTime - Com.Sqr(rTime)*rUpAy/2);
			int nPaperY = m_LevelInfo.nPaperInitY-nRealY;
			// X offset is height divided by tan(angle): at i = 0 both are 0, so the paper starts
			// at its initial point. Angles where cos is negative move it left.
			int nRealX = (int)(nRealY*Math.cos(m_rThrowAngle)/Math.sin(m_rThrowAngle));
			int nPaperX = m_LevelInfo.nPaperInitX+nRealX;
			m_nTrackX[m_nCurrentFrameIndex] = nPaperX;
			m_nTrackY[m_nCurrentFrameIndex] = nPaperY;
			m_nRound[m_nCurrentFrameIndex] = m_nCurrentRoundIndex;
			m_nCurrentFrameIndex++;
			
		}
		// GetTrack reports only the rising frames written above, 15 with the defaults.
		m_nRealFrameNum = UP_FRAME_NUM;
		
	}
	/**
	 * Returns false and leaves G's center untouched once nFrameNum reaches m_nRealFrameNum. A
	 * negative frame throws.
	 */
	public boolean GetTrack(int nFrameNum, int nMonsterX, int nMonsterY)
	{
		boolean fGet = false;
		if(nFrameNum < m_nRealFrameNum )
		{
			m_nRealShadowNum = 0;
			fGet = true;	
				G.m_nCenterX = m_nTrackX[nFrameNum];
				G.m_nCenterY = m_nTrackY[nFrameNum];
		}
		return fGet;
	}
	public void SetWindSpeed(int nDirect, float rWind)
	{
		m_nWindDirect = nDirect;
		m_rWindSpeed = rWind;
	}
	
	int m_nRealShadowNum;
	public int GetRealFrameNum()
	{
		return m_nRealFrameNum;
	}
	public boolean GetSuccess()
	{
		return m_fSuccess;
	}
	/**
	 * m_nFrameNum counts calls since the last CalcTrack, and every third call adds one to the
	 * round. For example, calls 1, 2 and 3 use nRound, nRound and nRound+1. Both machine limits
	 * are 8.
	 */
	public void AddRoundIndex(int nRound)
	{
		m_nFrameNum++;
		int nUseRound = nRound;
		if(m_nFrameNum%3==0)
		{
			nUseRound+=1;
		}

		
		int nRoundLimit = 0;
		if(m_nMachine == Machine.MACHINE_IPHONE)
		{
			nRoundLimit = IPHONE_ROUND_LIMIT;
		}
		else
		{
			nRoundLimit = IPAD_ROUND_LIMIT;
		}
		if(nUseRound == nRoundLimit)
		{
			
		}
	}
	
	public float GetInitScale()
	{
		return m_LevelInfo.rInitScale;
	}
	
	public float GetTopScale()
	{
		return m_LevelInfo.rTopScale;
	}
	public float GetLastScale()
	{
		return m_LevelInfo.rLastScale;
	}
	public float GetMonsterScale()
	{
	return m_LevelInfo.rMonsterScale;
	}
};
