class LinkLoader extends Thread {

	private final ShootGameCanvas canvas;
	
	LinkLoader(ShootGameCanvas	canvas)
	{
		this.canvas			= canvas;
	}
	
	public void run()
	{
		if (canvas.adBtn == null)
		{
			// first run: the store button, and the project's own links
			canvas.adBtn		= new Button(0, 0, "/res/store0.png", "/res/store1.png");
			canvas.displayLink	= true;
		}
		else
		{
			// Later runs step to the next link and wrap back to index 0 after the last one.
			canvas.linkIndex	= (byte) ((canvas.linkIndex + 1) % canvas.adLinks.length);
		}
		canvas.layoutTouchButton();
	}
	
}
