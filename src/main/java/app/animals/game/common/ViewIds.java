package app.animals.game.common;

import br.eti.knowledgefactory.wheresmyanimal.R;

/**
 * Ids of the views that the menu and the splash look up.
 */
public final class ViewIds {

    public static final int appNameImageView = R.id.appNameImageView;
    public static final int farmWallFrame = R.id.farmWallFrame;
    public static final int savannaWallFrame = R.id.savannaWallFrame;
    public static final int poleWallFrame = R.id.poleWallFrame;
    public static final int musicButton = R.id.musicButton;
    public static final int vibrationButton = R.id.vibrationButton;
    public static final int presentationImage = R.id.presentationImage;
}
