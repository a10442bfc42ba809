/*
 * Loads the sprites for one throw-object type at a time and hands them out. loadData first
 * releases the type recorded in m_nBeforeIdx, then builds one still sprite and Def.OBJECT_NUM
 * animation frame sprites for the new type, and records that type. The return methods index the
 * same static fields by type. The class also holds fixed geometry built when the class loads: line
 * segments scaled by G.rPX and G.rPY, and a monster box width. Those scale factors must already be
 * set the first time RM is used.
 */
package org.zenvevo.Common;

import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class RM {

	/**
	 * At most one type's sprites hold live values at a time, namely the type last loaded.
	 */
	public static CCSprite stoneSprite;
	public static CCSprite torchSprite;
	public static CCSprite canSprite;
	public static CCSprite ninjaSprite;
	public static CCSprite wheelSprite;
	public static CCSprite toiletboxSprite;
	public static CCSprite helmetSprite;
	public static CCSprite tennisballSprite;
	
	//Animation Object Image
	public static CCSprite[]		stone = new CCSprite[Def.OBJECT_NUM];
	/**
	 * Frame arrays are indexed 0 to Def.OBJECT_NUM - 1; the frame with index i is built from file
	 * number i.
	 */
	public static CCSprite[]		torch = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		can = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		ninja = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		wheel = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		toiletbox = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		helmet = new CCSprite[Def.OBJECT_NUM];
	public static CCSprite[]		tennisball = new CCSprite[Def.OBJECT_NUM];
	
	/**
	 * Only read through returnCrossRect; nothing in this class assigns it.
	 */
	public static CGRect		m_crossRect;
	
	/**
	 * There are 28 segments, each a pair of start and end points in design pixels scaled to the
	 * screen. Rows 0 to 22 form one connected chain from (76,65) to (287,65), because each row
	 * ends where the next begins. Rows 23 to 24 join (76,65) to (119,110) by way of (101,65). Rows
	 * 25 to 26 join (287,65) to (251,103) by way of (261,65). Row 27 is a horizontal segment at y
	 * 296.
	 */
	public static CGPoint[][]	m_boxPts = {
		{ CGPoint.ccp(76*G.rPX, 65*G.rPY), CGPoint.ccp(119*G.rPX, 110*G.rPY) },
		{ CGPoint.ccp(119*G.rPX, 110*G.rPY), CGPoint.ccp(126*G.rPX, 139*G.rPY) },
		{ CGPoint.ccp(126*G.rPX, 139*G.rPY), CGPoint.ccp(109*G.rPX, 162*G.rPY) },
		{ CGPoint.ccp(109*G.rPX, 162*G.rPY), CGPoint.ccp(88*G.rPX, 206*G.rPY) },
		{ CGPoint.ccp(88*G.rPX, 206*G.rPY), CGPoint.ccp(45*G.rPX, 195*G.rPY) },
		{ CGPoint.ccp(45*G.rPX, 195*G.rPY), CGPoint.ccp(28*G.rPX, 220*G.rPY) },
		{ CGPoint.ccp(28*G.rPX, 220*G.rPY), CGPoint.ccp(82*G.rPX, 253*G.rPY) },
		{ CGPoint.ccp(82*G.rPX, 253*G.rPY), CGPoint.ccp(106*G.rPX, 300*G.rPY) },
		{ CGPoint.ccp(106*G.rPX, 300*G.rPY), CGPoint.ccp(93*G.rPX, 324*G.rPY) },
		{ CGPoint.ccp(93*G.rPX, 324*G.rPY), CGPoint.ccp(137*G.rPX, 357*G.rPY) },
		{ CGPoint.ccp(137*G.rPX, 357*G.rPY), CGPoint.ccp(160*G.rPX, 338*G.rPY) },
		{ CGPoint.ccp(160*G.rPX, 338*G.rPY), CGPoint.ccp(212*G.rPX, 337*G.rPY) },
		{ CGPoint.ccp(212*G.rPX, 337*G.rPY), CGPoint.ccp(231*G.rPX, 359*G.rPY) },
		{ CGPoint.ccp(231*G.rPX, 359*G.rPY), CGPoint.ccp(283*G.rPX, 338*G.rPY) },
		{ CGPoint.ccp(283*G.rPX, 338*G.rPY), CGPoint.ccp(266*G.rPX, 302*G.rPY) },
		{ CGPoint.ccp(266*G.rPX, 302*G.rPY), CGPoint.ccp(284*G.rPX, 258*G.rPY) },
		{ CGPoint.ccp(284*G.rPX, 258*G.rPY), CGPoint.ccp(342*G.rPX, 228*G.rPY) },
		{ CGPoint.ccp(342*G.rPX, 228*G.rPY), CGPoint.ccp(327*G.rPX, 195*G.rPY) },
		{ CGPoint.ccp(327*G.rPX, 195*G.rPY), CGPoint.ccp(282*G.rPX, 212*G.rPY) },
		{ CGPoint.ccp(282*G.rPX, 212*G.rPY), CGPoint.ccp(260*G.rPX, 163*G.rPY) },
		{ CGPoint.ccp(260*G.rPX, 163*G.rPY), CGPoint.ccp(240*G.rPX, 134*G.rPY) },
		{ CGPoint.ccp(240*G.rPX, 134*G.rPY), CGPoint.ccp(251*G.rPX, 103*G.rPY) },
		{ CGPoint.ccp(251*G.rPX, 103*G.rPY), CGPoint.ccp(287*G.rPX, 65*G.rPY) },
		{ CGPoint.ccp(76*G.rPX, 65*G.rPY), CGPoint.ccp(101*G.rPX, 65*G.rPY) },
		{ CGPoint.ccp(101*G.rPX, 65*G.rPY), CGPoint.ccp(119*G.rPX, 110*G.rPY) },
		{ CGPoint.ccp(287*G.rPX, 65*G.rPY), CGPoint.ccp(261*G.rPX, 65*G.rPY) },
		{ CGPoint.ccp(261*G.rPX, 65*G.rPY), CGPoint.ccp(251*G.rPX, 103*G.rPY)},
		{ CGPoint.ccp(110*G.rPX, 296*G.rPY), CGPoint.ccp(261*G.rPX, 296*G.rPY) }
	};
	
	/**
	 * The type index last loaded, or -1 when nothing is loaded yet; releaseData treats -1 as
	 * nothing to free.
	 */
	public static int 			m_nBeforeIdx = -1;
	/**
	 * Truncated to int when the class loads; for example, with G.rPX at 2 the width is 760.
	 */
	public static int			m_rMonsterBoxWidth = (int) (380*G.rPX);
	/**
	 * Frees whichever type is loaded now and leaves m_nBeforeIdx unchanged.
	 */
	public static void dealloc()
	{
		releaseData( m_nBeforeIdx);
	}
	
	/**
	 * nState is an ordinal of Def.ThrowObj. A value out of range makes values()[nState] throw
	 * ArrayIndexOutOfBoundsException before anything is loaded, but only after the old type has
	 * already been freed.
	 */
	public static void loadData(int nState) {
		
		// The previous type is removed and cleaned up before its static fields are replaced, so
		// its sprites leave their parents instead of staying attached.
		releaseData( m_nBeforeIdx );
		switch( Def.ThrowObj.values()[nState] ) {
		case STONE_OBJ_TYPE:
			stoneSprite = getObjImage("bg01/stone");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				stone[i] = getObjAniImage( "bg01/stone", i );
			}
			break;
		case TORCH_OBJ_TYPE:
			torchSprite = getObjImage("bg02/torch");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				torch[i] = getObjAniImage("bg02/torch", i);
			}
			break;
		case CAN_OBJ_TYPE:
			canSprite = getObjImage("bg03/can");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				can[i] = getObjAniImage("bg03/can", i);
			}
			break;
		case NINJA_OBJ_TYPE:
			ninjaSprite = getObjImage("bg04/ninjastar");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				ninja[i] = getObjAniImage("bg04/ninjastar", i);
			}
			break;
		case WHEEL_OBJ_TYPE:
			wheelSprite = getObjImage("bg05/wheel");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				wheel[i] = getObjAniImage("bg05/wheel", i);
			}
			break;
		case TOILETBOX_OBJ_TYPE:
			toiletboxSprite = getObjImage("bg06/toiletbox");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				toiletbox[i] = getObjAniImage("bg06/toiletbox", i);
			}
			break;
		case HELMET_TYPE:
			helmetSprite = getObjImage("bg07/helmet");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				helmet[i] = getObjAniImage("bg07/helmet", i);
			}
			break;
		case TENNISBALL_OBJ_TYPE:
			tennisballSprite = getObjImage("bg08/tennisball");
			for (int i = 0; i < Def.OBJECT_NUM; i++) {
				tennisball[i] = getObjAniImage("bg08/tennisball", i);
			}
			break;
		default:
			break;
		}	
		
		// This is recorded after loading so that the next loadData or dealloc frees this type.
		m_nBeforeIdx = nState;
	}
	
	/**
	 * Only the -1 guard reads m_nBeforeIdx; which sprites get freed depends on nState, so callers
	 * pass m_nBeforeIdx. Each sprite is detached from its parent with cleanup and then cleaned up
	 * itself.
	 */
	public static void releaseData(int nState) {
		
		if( m_nBeforeIdx != -1 ) {
			switch( Def.ThrowObj.values()[nState] ) {
			case STONE_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					stone[i].removeFromParentAndCleanup(true);
					stone[i].cleanup();
				}
				stoneSprite.removeFromParentAndCleanup(true);
				stoneSprite.cleanup();
				break;
			case TORCH_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					torch[i].removeFromParentAndCleanup(true);
					torch[i].cleanup();
				}
				torchSprite.removeFromParentAndCleanup(true);
				torchSprite.cleanup();
				break;
			case CAN_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					can[i].removeFromParentAndCleanup(true);
					can[i].cleanup();
				}
				canSprite.removeFromParentAndCleanup(true);
				canSprite.cleanup();
				break;
			case NINJA_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					ninja[i].removeFromParentAndCleanup(true);
					ninja[i].cleanup();
				}
				ninjaSprite.removeFromParentAndCleanup(true);
				ninjaSprite.cleanup();
				break;
			case WHEEL_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					wheel[i].removeFromParentAndCleanup(true);
					wheel[i].cleanup();
				}
				wheelSprite.removeFromParentAndCleanup(true);
				wheelSprite.cleanup();
				break;
			case TOILETBOX_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					toiletbox[i].removeFromParentAndCleanup(true);
					toiletbox[i].cleanup();
				}
				toiletboxSprite.removeFromParentAndCleanup(true);
				toiletboxSprite.cleanup();
				break;
			case HELMET_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					helmet[i].removeFromParentAndCleanup(true);
					helmet[i].cleanup();
				}
				helmetSprite.removeFromParentAndCleanup(true);
				helmetSprite.cleanup();
				break;
			case TENNISBALL_OBJ_TYPE:
				for( int i=0; i<Def.OBJECT_NUM; i++ ) {
					tennisball[i].removeFromParentAndCleanup(true);
					tennisball[i].cleanup();
				}
				tennisballSprite.removeFromParentAndCleanup(true);
				tennisballSprite.cleanup();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Returns the still sprite of the given type; this is null if that type has never been loaded.
	 * Sprites of a type that is no longer loaded have already been removed and cleaned up.
	 */
	public static CCSprite returnObjSprite(int nType) {
		
		CCSprite ret = null;
		switch( Def.ThrowObj.values()[nType] ) {
		case STONE_OBJ_TYPE:
			ret = stoneSprite;
			break;
		case TORCH_OBJ_TYPE:
			ret = torchSprite;
			break;
		case CAN_OBJ_TYPE:
			ret = canSprite;
			break;
		case NINJA_OBJ_TYPE:
			ret = ninjaSprite;
			break;
		case WHEEL_OBJ_TYPE:
			ret = wheelSprite;
			break;
		case TOILETBOX_OBJ_TYPE:
			ret = toiletboxSprite;
			break;
		case HELMET_TYPE:
			ret = helmetSprite;
			break;
		case TENNISBALL_OBJ_TYPE:
			ret = tennisballSprite;
			break;
		default:
			break;
		}
		
		return ret;
	}
	
	/**
	 * iDx must lie between 0 and Def.OBJECT_NUM - 1, or the array access throws.
	 */
	public static CCSprite returnAniObjSprite(int nType, int iDx) {
		
		CCSprite ret = null;
		switch( Def.ThrowObj.values()[nType] ) {
		case STONE_OBJ_TYPE:
			ret = stone[iDx];
			break;
		case TORCH_OBJ_TYPE:
			ret = torch[iDx];
			break;
		case CAN_OBJ_TYPE:
			ret = can[iDx];
			break;
		case NINJA_OBJ_TYPE:
			ret = ninja[iDx];
			break;
		case WHEEL_OBJ_TYPE:
			ret = wheel[iDx];
			break;
		case TOILETBOX_OBJ_TYPE:
			ret = toiletbox[iDx];
			break;
		case HELMET_TYPE:
			ret = helmet[iDx];
			break;
		case TENNISBALL_OBJ_TYPE:
			ret = tennisball[iDx];
			break;
		default:
			break;
		}
			
		return ret;
	}
	
	/**
	 * Builds a new sprite for each call, from a texture that is added to or taken from the shared
	 * texture cache.
	 */
	public static CCSprite getObjAniImage(String imagePath, int num) {
		String strName;
		// The frame number comes after the literal 000; for example, "bg01/stone" with num 3 gives
		// "bg01/stone0003.png".
		strName = String.format("%s000%d.png", imagePath, num); 
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( strName );
		CCSprite imgSprite = CCSprite.sprite(texture);
		return imgSprite;
	}
    
	/**
	 * The path goes through Tool.backimageNameForName to get the file name before it is loaded.
	 */
	public static CCSprite getObjImage(String imagePath) {
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( Tool.backimageNameForName(imagePath) );
		CCSprite imgSprite = CCSprite.sprite(texture);
		return imgSprite;
	}
	
	/**
	 * Returns the start point when fFirst is true, otherwise the end point of segment nIdx, which
	 * ranges from 0 to 27.
	 */
	public static CGPoint returnPtsOfBox2d(int nIdx, boolean fFirst) {
		CGPoint ret;
		if( fFirst ) {
			ret = m_boxPts[nIdx][0];
		} else {
			ret = m_boxPts[nIdx][1];
		}
		return ret;
	}
	
	/**
	 * Returns the stored int, widened to float.
	 */
	public static float returnMonsterWidth() {
		return m_rMonsterBoxWidth;
	}
	
	public static CGRect returnCrossRect () {
		return m_crossRect;
	}
	
}
