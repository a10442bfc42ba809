/*
 * Carries the physics tag that contact handling reads from a body's user data.
 */
package org.zenvevo.Common;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;

public class SI extends CCNode {

	public CCSprite 		sprite;
	public Def.PhysicsTag 	m_nTag;
	
	public void initSpriteInfo(Def.PhysicsTag nTag) {
		m_nTag = nTag;
	}

}
