package com.example.zennovo;

import com.vaadin.testbench.ScreenshotOnFailureRule;
import com.vaadin.testbench.TestBenchTestCase;
import com.vaadin.testbench.elements.ButtonElement;
import com.vaadin.testbench.elements.LabelElement;

import java.util.List;

import org.junit.Assert;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.openqa.selenium.firefox.FirefoxDriver;

public class ZennovoTest extends TestBenchTestCase {

    /**
     * With true, the rule also quits the driver when the test ends, so each test gets a fresh
     * browser.
     */
    @Rule
    public ScreenshotOnFailureRule screenshotOnFailureRule =
            new ScreenshotOnFailureRule(this, true);

    @Before
    public void setUp() throws Exception {
        // This needs Firefox and its driver on the machine running the tests.
        setDriver(new FirefoxDriver());
    }

    private void openTestUrl() {
        // This expects the app to be already deployed on local port 8080 under the /zennovo
        // context.
        getDriver().get("http://localhost:8080/zennovo");
    }

    @Test
    public void testClickButton() throws Exception {
        openTestUrl();

        Assert.assertFalse($(LabelElement.class).exists());

        // Click the button
        ButtonElement clickMeButton = $(ButtonElement.class).caption("Click Me").first();
        clickMeButton.click();

        // After the click, a label should exist.
        Assert.assertEquals(1, $(LabelElement.class).all().size());

        // And it should contain a specific text value
        LabelElement firstLabel = $(LabelElement.class).first();
        Assert.assertEquals("Thank you for clicking", firstLabel.getText());

        // Click again
        clickMeButton.click();

        // Now, there should be two labels
        List<LabelElement> allLabels = $(LabelElement.class).all();
        Assert.assertEquals(2, allLabels.size());

        // The last one should contain the same text
        LabelElement lastLabel = allLabels.get(1);
        Assert.assertEquals("Thank you for clicking", lastLabel.getText());
    }
}
