/*
 * Drives a repaint loop for an OutlineLabel: each frame adds 10 to currentStep in style 3, or in
 * style 4 blends the foreground between the gradient's two colors, then repaints and sleeps
 * totalSteps milliseconds. Whether SlotHolder supplies slots decides if the animating flag is
 * tested before the first frame and whether an interrupt ends the thread.
 */
package unnamed;

import java.awt.Color;

class AnimationThread extends Thread {
    /**
     * Radians, advanced by π/10 per frame and wrapped at 2π, so one color cycle spans 20 frames.
     */
    double phase = 0;
    final OutlineLabel panel;

    AnimationThread(OutlineLabel olabel) {
        panel = olabel;
    }

    @Override
    public void run() {
        int[] slots = SlotHolder.getSlots();
        // with slots present the animating flag is checked before the first frame too
        boolean checkAnimating = slots != null;
        while (!checkAnimating || panel.animating) {
            checkAnimating = true;
            boolean stepped = false;
            if (panel.style == 3) {
                panel.currentStep += 10;
                stepped = slots != null;
            }
            if (!stepped && panel.style == 4 && panel.gradient != null) {
                phase += Math.PI / 10;
                // At phase π the weights are 0 and 1, giving pure color2; at 2π they return to 1
                // and 0, giving color1.
                double factor = Math.cos(phase);
                double factor1 = (1 + factor) / 2;
                double factor2 = (1 - factor) / 2;
                phase %= (Math.PI * 2);
                Color color1 = panel.gradient.getColor1();
                Color color2 = panel.gradient.getColor2();
                int red = Math.min(Math.max((int) (color1.getRed() * factor1 + color2.getRed() * factor2), 0), 255);
                int green = Math.min(Math.max((int) (color1.getGreen() * factor1 + color2.getGreen() * factor2), 0), 255);
                int blue = Math.min(Math.max((int) (color1.getBlue() * factor1 + color2.getBlue() * factor2), 0), 255);
                panel.setForeground(new Color(red, green, blue));
            }
            panel.repaint();
            try {
                sleep(panel.totalSteps);
            } catch (InterruptedException e) {
                // Without slots an interrupt is ignored and the loop goes on.
                if (slots != null) return;
            }
        }
    }
}
