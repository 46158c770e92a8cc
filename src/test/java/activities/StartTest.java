package activities;

import static org.junit.Assert.assertTrue;

import com.quick.and.easy.demo.R;

import fragments.Profile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.AppRun;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startPicksTheSingleSubstoreAndShowsProfile() throws Exception {
		AppRun.phone(37.9757, 23.7339);
		Main main = AppRun.start().get();
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.content_layout) instanceof Profile);
	}
}
