package com.evvenix.ct.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.evvenix.ct.AppTestSupport;
import com.evvenix.ct.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends AppTestSupport {

	private static void unlocked(String pictures) {
		RuntimeEnvironment.getApplication().getSharedPreferences("LOLGM", Context.MODE_PRIVATE).edit()
				.putString("PICTURES", pictures).commit();
	}

	private static int visibility(View tile, int id) {
		return tile.findViewById(id).getVisibility();
	}

	@Test
	public void anEmptyAlbumPromptsAGame() {
		Activity album = launch(PicturesActivity.class, new Intent());
		assertEquals(View.VISIBLE, album.findViewById(R.id.linear_1).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.picture_gv).getVisibility());
		assertEquals(View.GONE, album.findViewById(R.id.linaer_title_1).getVisibility());

		click(album, R.id.linear_1);
		assertTrue(album.isFinishing());
		assertEquals(GameActivity.class.getName(), shadowOf(album).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theAlbumShowsUnlockedPicturesAndLockedTiles() {
		unlocked("pc03.png,pc07.png,");
		Activity album = launch(PicturesActivity.class, new Intent());
		assertEquals("已解锁:2/24", ((TextView) album.findViewById(R.id.pic_tx)).getText().toString());
		View banner = album.findViewById(R.id.linaer_title_1);
		assertEquals(View.VISIBLE, banner.getVisibility());
		assertEquals("您已经解锁出2个英雄", ((TextView) album.findViewById(R.id.p_num_tv)).getText().toString());
		idleFor(2000);
		assertEquals(View.GONE, banner.getVisibility());

		GridView grid = (GridView) album.findViewById(R.id.picture_gv);
		assertEquals(24, grid.getAdapter().getCount());
		assertEquals(View.VISIBLE, visibility(grid.getChildAt(1), R.id.picture_imga));
		assertEquals(View.GONE, visibility(grid.getChildAt(1), R.id.picture_up));
		assertEquals(View.VISIBLE, visibility(grid.getChildAt(2), R.id.picture_up));

		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNull(shadowOf(album).getNextStartedActivity());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent viewer = shadowOf(album).getNextStartedActivity();
		assertEquals(PicturesShareActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(1, viewer.getIntExtra("pic_id", -1));
	}

	@Test
	public void theViewerPagesDownloadsAndShares() {
		unlocked("pc03.png,pc07.png,");
		Activity viewer = launch(PicturesShareActivity.class, new Intent().putExtra("pic_id", 1));
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewPager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		click(viewer, R.id.right_btn);
		assertEquals(1, pager.getCurrentItem());
		click(viewer, R.id.left_btn);
		assertEquals(0, pager.getCurrentItem());
		click(viewer, R.id.left_btn);
		assertEquals(0, pager.getCurrentItem());

		click(viewer, R.id.download_btn);
		assertTrue(new File(ShareActivity.IMAGE_DOWN_DIR, "pc03.png").isFile());
		assertEquals("图片下载成功,保存路径为AnZoGM/GM_Images/pc03.png", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.pic_share_tx).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.share_linear_1).getVisibility());

		click(viewer, R.id.share_btn);
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.share_linear_1).getVisibility());
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.share_linear_2).getVisibility());
		assertEquals(View.GONE, viewer.findViewById(R.id.pic_share_tx).getVisibility());

		click(viewer, R.id.cancel_btn);
		assertTrue(viewer.isFinishing());
	}
}
