/*
 * Wraps the legacy Camera API for the torch: the constructor opens camera 0, or on failure sets
 * NGFLAG and leaves cstCam null, so callers check the flag before the flash methods and Close,
 * which releases the camera.
 */
package com.jalvotix.ledfree;

import android.hardware.Camera;

public class CameraMdl {
	private Camera cstCam;
	public boolean NGFLAG = false;

	public CameraMdl() {
		// カメラインスタンスを作成
		try {	// camera api 1.0
			cstCam = Camera.open(0);
		} catch (Exception e) {
			e.printStackTrace();
			NGFLAG = true;
		}
	}

	public void camFlashOn() {
		Camera.Parameters CamPara = cstCam.getParameters();
		// ライトをつける
		CamPara.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
		cstCam.setParameters(CamPara);
	}

	public void camFlashOff() {
		Camera.Parameters CamPara = cstCam.getParameters();
		// ライトを消す
		CamPara.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		cstCam.setParameters(CamPara);
	}

	public void Close(){
		cstCam.release();
	}

}
