package GeneralFunction.player.view;

import GeneralFunction.camera.RotationCamera;

/**
 * Sets the camera for a view type: its pose (field of view, eye distance from the sphere's centre,
 * axes), the eye distances pinching may reach, and the camera mode. In the views that look out
 * from inside the sphere (0, 1, 5) the camera turns toward a tracked object (mode 1); in the
 * others (2 crystal ball, 3 fisheye, 6 little planet) tracking only keeps the box (mode 2). The
 * sphere's radius is 500.
 */
public class ViewSwitcher {
    private static final int DEFAULT_TYPE = 0;
    private final RotationCamera camera;

    public ViewSwitcher(RotationCamera camera) {
        this.camera = camera;
        reset();
    }

    /**
     * switchCamera animates the camera to the new pose; otherwise it jumps there.
     */
    public void switchTo(int type, boolean switchCamera) {
        float fov, focal, yAxis;
        switch (type) {
            case 2:
                fov = 60;
                focal = 1200;
                yAxis = 0;
                camera.setFocalRange(1600, 900);
                camera.setMode(2);
                break;
            case 3:
                fov = 120;
                focal = 250;
                yAxis = 0;
                camera.setFocalRange(450, 100);
                camera.setMode(2);
                break;
            case 6:
                fov = 120;
                focal = 500;
                yAxis = -85;
                camera.setFocalRange(700, 350);
                camera.setMode(2);
                break;
            default:
                fov = 90;
                focal = 0;
                yAxis = 0;
                camera.setFocalRange(300, -300);
                camera.setMode(1);
                break;
        }
        float xAxis = camera.advance().xAxis;
        if (switchCamera) {
            camera.animateTo(fov, focal, xAxis, yAxis);
        } else {
            camera.snapTo(fov, focal, xAxis, yAxis);
        }
    }

    public void reset() {
        switchTo(DEFAULT_TYPE, false);
        camera.snapAxes(0, 0);
    }
}
