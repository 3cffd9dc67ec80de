package com.zallalor.timber.startup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TagManagerInitializerTest {

    @Test
    public void initializeFillsContainerHolderFromTheShippedContainer() throws Exception {
        TagManagerInitializer.initialize(RuntimeEnvironment.getApplication());

        // The getters fall back to the same numbers when no container is held, so the held one is
        // checked too: loaded, and answering the shipped refresh duration.
        Field field = ContainerHolder.class.getDeclaredField("container");
        field.setAccessible(true);
        com.google.android.gms.tagmanager.ContainerHolder container =
                (com.google.android.gms.tagmanager.ContainerHolder) field.get(null);
        assertTrue(container.getStatus().isSuccess());
        assertEquals(43200000L, container.getContainer().getLong("container_refresh_duration_ms"));
        assertEquals(20, ContainerHolder.getChargingAlert());
        assertEquals(3, ContainerHolder.getChargingAlertCount());
    }
}
