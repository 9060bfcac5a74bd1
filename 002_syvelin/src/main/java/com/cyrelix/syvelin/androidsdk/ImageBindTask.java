package com.cyrelix.syvelin.androidsdk;

final class ImageBindTask implements Runnable {
	final ImageLoadTask loader;

	public final void run() {
		// An icon that could not be decoded, or that was freed when the dialog closed, is not bound.
		if (this.loader.owner.iconBitmap == null)
			return;
		this.loader.owner.imageView
				.setImageBitmap(this.loader.owner.iconBitmap);

		// Scales the height to keep the icon's aspect ratio at the current width. Example: width
		// 480 with a 200x100 icon gives 240.
		this.loader.owner.imageView.getLayoutParams().height = (this.loader.owner.imageView
				.getWidth()
				* this.loader.owner.iconBitmap.getHeight() / this.loader.owner.iconBitmap
				.getWidth());
	}

	ImageBindTask(ImageLoadTask loader) {
		this.loader = loader;
	}
}
