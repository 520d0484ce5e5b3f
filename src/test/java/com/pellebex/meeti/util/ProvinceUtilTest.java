package com.pellebex.meeti.util;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pellebex.meeti.bean.ProvinceBean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ProvinceUtilTest {

	/** The region pickers: "all regions" first (RankActivity offers it, NewRegister2 skips it), then 北京. */
	@Test
	public void regionsStartWithAllRegionsThenTheProvincesWithTheirCities() {
		List<ProvinceBean> provinces = ProvinceUtil.getProvinces(RuntimeEnvironment.getApplication());
		assertEquals("全部地区", provinces.get(0).getProvinceName());
		assertEquals("全部地区", provinces.get(0).getCities().get(0).getCityName());
		assertEquals("北京", provinces.get(1).getProvinceName());
		assertEquals("东城", provinces.get(1).getCities().get(0).getCityName());
		assertTrue(provinces.size() > 30);
		for (ProvinceBean province : provinces) {
			assertTrue(province.getProvinceName(), province.getCities().size() > 0);
		}
	}
}
