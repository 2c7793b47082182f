/*
 * Starts an embedded Jetty server on a free port with two Vaadin servlets under /zennovo, drives
 * one headless Chromium session against it, and checks what each masked field shows after typing.
 * The server and driver are static, built once in start before any test and torn down in stop, so
 * each test calls open to load its page afresh. The helpers field, type and typeCapsLock find an
 * input by the caption text above it and read back its value once the keys are sent. After every
 * test the browser console is checked for severe entries.
 */
package com.zennovo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zennovo.client.Util;
import com.vaadin.annotations.Widgetset;
import com.vaadin.server.VaadinRequest;
import com.vaadin.server.VaadinServlet;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.logging.LogEntry;
import org.openqa.selenium.logging.LogType;
import org.openqa.selenium.logging.LoggingPreferences;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Types into the fields in headless Chromium: the demo view of ZennovoUI at /zennovo/, and at
 * /zennovo/caller/ a UI of a caller's own with the tipos that the demo doesn't use.
 */
public class ZennovoUITest {

	private static Server server;
	private static ChromeDriver driver;
	/**
	 * Base address ending in /zennovo/; open appends a path such as caller/ to it.
	 */
	private static String url;

	/**
	 * Names the widgetset the browser loads for this UI, so its ZennoVo fields mask like those in
	 * the demo.
	 */
	@Widgetset("com.zennovo.ZennovoWidgetset")
	public static class CallerUI extends UI {
		@Override
		protected void init(VaadinRequest request) {
			ZennoVo normal = new ZennoVo("NORMAL");
			// NORMAL starts with text set on the server, which normalTypesAsAPlainTextField relies
			// on.
			normal.setValue("Ana");
			ZennoVo numerico = new ZennoVo("NUMÉRICO");
			numerico.setTipo(Util.Tipos.NUMÉRICO);
			ZennoVo ibge = new ZennoVo("COD_IBGE");
			ibge.setTipo(Util.Tipos.COD_IBGE);
			setContent(new VerticalLayout(normal, numerico, ibge));
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read from the first connector
		// once the server has started.
		server = new Server(new InetSocketAddress("localhost", 0));
		ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
		context.setContextPath("/zennovo");
		// A relative path, so it resolves against the directory the tests run from.
		context.setResourceBase("src/main/webapp");
		// The servlet spec matches the longest path prefix, so /caller/ requests reach CallerUI
		// and all other requests reach the demo servlet.
		context.addServlet(new ServletHolder(new ZennovoUI.Servlet()), "/*");
		ServletHolder caller = new ServletHolder(new VaadinServlet());
		// VaadinServlet takes the class of the UI to build from this init parameter.
		caller.setInitParameter("UI", CallerUI.class.getName());
		context.addServlet(caller, "/caller/*");
		server.setHandler(context);
		server.start();
		url = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/zennovo/";

		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		options.addArguments("--headless=new", "--no-sandbox", "--disable-gpu", "--disable-dev-shm-usage", "--no-first-run",
				"--disable-background-networking", "--disable-component-update", "--disable-sync", "--window-size=1200,900");
		LoggingPreferences logs = new LoggingPreferences();
		// Console logging at every level is needed so noSevereErrorInConsole has entries to read.
		logs.enable(LogType.BROWSER, Level.ALL);
		options.setCapability("goog:loggingPrefs", logs);
		driver = new ChromeDriver(options);
	}

	@AfterClass
	public static void stop() throws Exception {
		driver.quit();
		server.stop();
	}

	@After
	public void noSevereErrorInConsole() {
		// Any entry at SEVERE or above fails the test just run, with the console message as the
		// failure text.
		for (LogEntry entry : driver.manage().logs().get(LogType.BROWSER))
			assertTrue(entry.getMessage(), entry.getLevel().intValue() < Level.SEVERE.intValue());
	}

	private static void open(String path) {
		driver.get(url + path);
		// Returns once a text input is present, and fails with a timeout after 60 seconds.
		new WebDriverWait(driver, Duration.ofSeconds(60))
				.until(ExpectedConditions.presenceOfElementLocated(By.cssSelector("input.v-textfield")));
	}

	private static WebElement field(String caption) {
		// The caption's whole normalized text must equal caption, so field("CPF") doesn't match
		// the caption CPF/CNPJ; the input taken is the first one after that caption in document
		// order.
		return driver.findElement(By.xpath("//div[contains(@class,'v-caption')][normalize-space()='" + caption + "']/following::input[1]"));
	}

	/** Types the keys into the field of that caption and returns what the field then shows. */
	private static String type(String caption, CharSequence... keys) {
		WebElement field = field(caption);
		field.sendKeys(keys);
		// Reads the live value the widget wrote, not the value attribute of the markup.
		return field.getDomProperty("value");
	}

	/** Types as with Caps Lock on: capitals with no Shift held. */
	private static String typeCapsLock(String caption, String text) {
		WebElement field = field(caption);
		field.click();
		for (char c : text.toCharArray()) {
			// A raw CDP key event carries no Shift modifier, so capitals arrive as Caps Lock gives
			// them; (int) c serves as the key code, which for A to Z equals the Windows virtual
			// key code.
			Map<String, Object> key = Map.of("type", "keyDown", "text", "" + c, "key", "" + c, "windowsVirtualKeyCode", (int) c);
			driver.executeCdpCommand("Input.dispatchKeyEvent", key);
			driver.executeCdpCommand("Input.dispatchKeyEvent", Map.of("type", "keyUp", "key", "" + c, "windowsVirtualKeyCode", (int) c));
		}
		return field.getDomProperty("value");
	}

	@Test
	public void demoViewShowsSeventeenFieldsInFourColumnsAndTheButton() {
		open("");
		assertTrue(driver.findElement(By.tagName("body")).getText().contains("ZennoVo Demo View"));
		List<WebElement> inputs = driver.findElements(By.cssSelector("input.v-textfield"));
		assertEquals(17, inputs.size());
		Set<Integer> columns = new HashSet<>();
		for (WebElement input : inputs)
			columns.add(input.getLocation().getX());
		// Four distinct x positions mean the inputs sit in four columns.
		assertEquals(4, columns.size());
		WebElement button = driver.findElement(By.xpath("//div[contains(@class,'v-button')][.//span[text()='Limpar campos']]"));
		// The button has to lie below the seventeenth input.
		assertTrue(button.getLocation().getY() > inputs.get(16).getLocation().getY());
	}

	@Test
	public void cpfAndCnpjTakeDigitsOnly() {
		open("");
		// The letter a is dropped, so the eleven digits still fill a CPF.
		assertEquals("123.456.789-01", type("CPF", "1234a5678901"));
		assertEquals("12.345.678/9012-34", type("CNPJ", "12345678901234"));
		assertEquals("123.456.789-01", type("CPF/CNPJ", "12345678901"));
		// Three more digits bring the field to fourteen, and it switches from the CPF layout to
		// the CNPJ one.
		assertEquals("12.345.678/9012-34", type("CPF/CNPJ", "234"));
	}

	@Test
	public void telefoneLaysOutByDigitCount() {
		open("");
		String[] shown = { "1234-5678", "12345-6789", "(12)3456-7890", "(12)34567-8901", "+12(34)5678-9012", "+12(34)56789-0123" };
		assertEquals(shown[0], type("TELEFONE", "12345678"));
		// Each pass adds one digit to the same field: (8 + i) % 10 gives 9, 0, 1, 2, 3, so the
		// field holds 9 to 13 digits.
		for (int i = 1; i < shown.length; i++)
			assertEquals(shown[i], type("TELEFONE", String.valueOf((8 + i) % 10)));
	}

	@Test
	public void documentCodesGetTheirSeparators() {
		open("");
		assertEquals("12.345-678", type("CEP", "12345678"));
		assertEquals("12.34-5/67", type("CNAE", "1234567"));
		assertEquals("1234.56.78", type("NCM", "12345678"));
		assertEquals("1.234", type("CFOP", "1234"));
		// COD_IBGE appears only in CallerUI.
		open("caller/");
		assertEquals("12.345.67", type("COD_IBGE", "1234567"));
	}

	@Test
	public void placaTakesThreeLettersThenDigits() {
		open("");
		// A digit is refused while letters are still expected, and letters come out in upper case.
		assertEquals("AB", type("PLACA", "a1b"));
		// c completes the three letters, so d is refused before the digits.
		assertEquals("ABC-1234", type("PLACA", "cd1234"));
	}

	@Test
	public void horaRefusesDigitsOutOfRange() {
		open("");
		// 9 can't begin an hour, so the field stays empty.
		assertEquals("", type("HORA", "9"));
		assertEquals("19:45", type("HORA", "1945"));
	}

	@Test
	public void tituloEleitoralGroupsByFour() {
		open("");
		assertEquals("1234 5678 9012", type("TÍTULO ELEITORAL", "123456789012"));
	}

	@Test
	public void numberFieldsMaskWithSymbols() {
		open("");
		assertEquals("R$ 123.456,00", type("MOEDA", "123456"));
		// With the caret moved into the number, a digit still goes to its end.
		assertEquals("R$ 1.234.567,00", type("MOEDA", Keys.LEFT, Keys.LEFT, Keys.LEFT, Keys.LEFT, Keys.LEFT, "7"));
		// Delete sets the number back to zero, shown with its symbol, rather than emptying the
		// field.
		assertEquals("R$ 0,00", type("MOEDA", Keys.DELETE));
		// The comma switches typing to the decimals, and the minus typed after them makes the
		// value negative.
		assertEquals("R$ -12,50", type("MOEDA", "12,5-"));
		// A dot also starts the decimals and is shown as a comma.
		assertEquals("7,25", type("DECIMAL", "7.25"));
		// Seven digits give five integer places here, so the last two typed don't appear.
		assertEquals("12.345,00 %", type("PORCENTAGEM", "1234567"));
		assertEquals("1.234,00 m²", type("METRO QUADRADO", "1234"));
	}

	@Test
	public void backspaceDropsTheLastDigitOfThePartBeingTyped() {
		open("");
		// Backspace removes the 3 from the integer part, then 9 takes its place.
		assertEquals("R$ 129,00", type("MOEDA", "123", Keys.BACK_SPACE, "9"));
		// The field still holds 129; after the comma, backspace drops the 5 of the decimals and 6
		// replaces it.
		assertEquals("R$ 129,46", type("MOEDA", ",45", Keys.BACK_SPACE, "6"));
	}

	@Test
	public void numericoGroupsThousands() {
		open("caller/");
		assertEquals("1.234.567", type("NUMÉRICO", "1234567"));
	}

	@Test
	public void caseFieldsRewriteAlsoInTheMiddle() {
		open("");
		assertEquals("HELLO", type("MAIÚSCULA", "hello"));
		// Three LEFTs put the caret between HE and LLO, and the x is upper-cased in place.
		assertEquals("HEXLLO", type("MAIÚSCULA", Keys.LEFT, Keys.LEFT, Keys.LEFT, "x"));
		assertEquals("hello", typeCapsLock("MINÚSCULA", "HELLO"));
	}

	@Test
	public void normalTypesAsAPlainTextField() {
		open("caller/");
		// Shift+Tab sends its key-up to NORMAL, whose text came from the server with no key-down.
		type("NUMÉRICO", Keys.chord(Keys.SHIFT, Keys.TAB));
		// END moves the caret past Ana, so x is appended.
		assertEquals("Anax", type("NORMAL", Keys.END, "x"));
		// Three LEFTs from the end of Anax put the caret just after A.
		assertEquals("Axnax", type("NORMAL", Keys.LEFT, Keys.LEFT, Keys.LEFT, "x"));
	}

	@Test
	public void limparCamposEmptiesEveryFieldAndStartsANewNumber() {
		open("");
		type("CPF", "123");
		type("MOEDA", "12,5-");
		driver.findElement(By.xpath("//div[contains(@class,'v-button')][.//span[text()='Limpar campos']]")).click();
		new WebDriverWait(driver, Duration.ofSeconds(10))
				.until(d -> field("MOEDA").getDomProperty("value").isEmpty());
		for (WebElement input : driver.findElements(By.cssSelector("input.v-textfield")))
			assertEquals("", input.getDomProperty("value"));
		// R$ 7,00 shows that neither the decimals nor the minus of the earlier -12,50 carry over.
		assertEquals("R$ 7,00", type("MOEDA", "7"));
	}
}
