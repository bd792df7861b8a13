class TextRenderer extends Thread {

	private final ShootGameCanvas canvas;
	
	TextRenderer(ShootGameCanvas	canvas)
	{
		this.canvas			= canvas;
	}
	
}
