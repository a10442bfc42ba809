// Stand-in for the old libgdx Box2D binding's Manifold: the type preSolve is given (the game reads
// nothing from it).
package com.badlogic.gdx.physics.box2d;

public class Manifold {
}
