/*
 * Holds the layout resource ids and sizes for the ad list and ad detail screens as public mutable
 * fields. They are nested as adList, adList.adItem and adDetail. Every id and size starts at -100,
 * the unset marker.
 */
package com.selnolio.lpmobilead;

public class LPLayout {
	/**
	 * A Matching Style must be define your layout resolution Width
	 */
	public int resolutionW = 1080;
	/**
	 * Built with the outer instance, because AdList is an inner, non-static class.
	 */
	public AdList adList = new AdList();
	public AdDetail adDetail = new AdDetail();
	
	/**
	 * An inner class, so each instance belongs to an LPLayout.
	 */
	public class AdList{
		public int layout = -100;
		public int idTitleBar = -100;
		public int idTitle = -100;
		public int idList = -100;
		public int idBackButton = -100;
		public int idBackButtonImage = -100;
		public int idPopupBox = -100;
		public int idRlAddAdlist = -100;
		
		public int idTopMenuLayout = -100;
		public int idMenu1         = -100;
		public int idMenu2         = -100;
		public int idMenu3         = -100;
		public int idMenu4         = -100;
		
		/**
		 * Default value : 1
		 */
		public int columnsPerRow = 1;
		
		public class AdItem{
			public int layout = -100;
			/**
			 * The pixel height of each cell in a multi-column row, before the divider height is
			 * added.
			 */
			public int height = -100;
			public int idThumbnail = -100;
			public int idAdType    = -100;
			public int idTitle     = -100;
			public int idDesc      = -100;
			public int idMoney     = -100;
			public int idPoints    = -100;
			public int idDividerLine = -100;
		}
		
		public AdItem adItem = new AdItem();
	}
	
	public class AdDetail{
		public int layout = -100;
		public int idAdItemLayout = -100;
		public int idThumbnail    = -100;
		public int idTitle        = -100;
		public int idDesc         = -100;
		public int idMoney        = -100;
		public int idPoints       = -100;
		
		public int idGotoButton      = -100;
		public int idGotoButtonImage = -100;
		public int idGotoButtonText  = -100;
		
		public int idActionDesc          = -100;
		public int idActionDescText      = -100;
		
		public int idCloseButton = -100;
	}
}
