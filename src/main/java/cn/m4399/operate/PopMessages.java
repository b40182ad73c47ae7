package cn.m4399.operate;

/**
 * The hint bubbles shown beside the floating ball.
 */
class PopMessages {
    /**
     * One hint: its title (hint) and text, whether it ends in the "look" link and whether it
     * stays when later hints arrive. BallPopView fills in the lines and heights it draws.
     */
    static class TextModel {
        String text;
        String hint;
        boolean hasLook;
        /**
         * A sticky hint stays when later hints arrive.
         */
        boolean sticky;

        /**
         * Null and 0 until BallPopView lays the hint out.
         */
        String[] lines;
        int lineHeight;
        int linesHeight;
        int hintOffset;

        TextModel(String hint, String text, boolean hasLook, boolean sticky) {
            this.hint = hint;
            this.text = text;
            this.hasLook = hasLook;
            this.sticky = sticky;
        }
    }

    /**
     * Hears a tap on a hint's "look" link.
     */
    interface ClickListener {
        void onClick();
    }
}
