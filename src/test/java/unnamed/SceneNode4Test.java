/*
 * Builds a one-keyframe route that moves 2 along x over 1000 ms. A timeline node drives a group
 * node target along it, starting at time 0, with a world transform shifted 5 along y. The test
 * checks the target's pose halfway through and after the end.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geom.FloatPoint3;
import geom.FloatVector3;
import geom.Matrix42;

import org.junit.jupiter.api.Test;

/** A timeline node moves its target along its route over time, placed by the node's world transform. */
class SceneNode4Test {

	@Test
	void targetFollowsTheRouteAndHoldsItsEndPose() {
		AnimationKeyframe k = new AnimationKeyframe();
		k.setTranslationVector(new FloatVector3(2f, 0f, 0f));
		k.setRotationAxis(new FloatVector3(0f, 0f, 1f));
		k.setTranslation(new FloatPoint3(0f, 0f, 0f));
		k.setDuration(1000);
		Route route = new Route();
		// The keyframe is drawn into the route, then connect and update run before the route is
		// handed to the node.
		k.draw(route, new FloatPoint3(), 0);
		route.connect();
		route.update();

		SceneNode4 node = new SceneNode4(new ItemGroup3(null));
		node.setAnimation(route);
		GroupNode target = new GroupNode("crane", null, null);
		node.setTarget(target);
		node.startCalendar().setTimeInMillis(0);
		Matrix42 world = Transforms.identityTransform();
		world.m13 = 5;
		node.setWorldTransform(world);

		// At 500 of 1000 ms the target sits halfway, at x 1, and carries the world transform's y
		// shift of 5.
		node.applyTime(500);
		assertEquals(1, target.getTransform().m03, 1e-9);
		assertEquals(5, target.getTransform().m13, 1e-9);
		// Past the end, at 2000 ms, the target holds the end pose at x 2.
		node.applyTime(2000);
		assertEquals(2, target.getTransform().m03, 1e-9);
	}
}
