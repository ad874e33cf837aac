/*
 * Checks FrontendResourceResolver in two ways: through the Application Spring context against the
 * build's own Vite manifest, and directly against manifests written into a temporary folder. The
 * resolver helper builds a resolver with chosen active profiles and a class loader that sees only
 * that folder. The second test shows several things: without the local profile, manifests are read
 * once at init; under local, a file added later is still seen; an unparsable file is skipped; and
 * one source listed in two manifest files makes init throw.
 */
package com.evvavo.javascript;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvavo.Application;
import com.evvavo.javascript.FrontendResourceResolver.FrontendResource;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

class FrontendResourceResolverTest {

  @Test
  void resolvesSourcesThroughApplication() {
    try (var spring = new AnnotationConfigApplicationContext(Application.class)) {
      var resolver = spring.getBean(FrontendResourceResolver.class);
      // A source resolves to its built file plus the CSS files it pulls in, here common.css and
      // main.css for main.js.
      assertEquals(Optional.of(new FrontendResource("dist/assets/main.js",
          List.of("dist/assets/common.css", "dist/assets/main.css"))),
          resolver.get(":frontend/main.js"));
      assertEquals(Set.of(":frontend/main.js"), resolver.getManifest().keySet());
      assertTrue(resolver.get(":frontend/none.js").isEmpty());
      // A leading space before :frontend/ still counts as a frontend source. A name without the
      // prefix does not count, and neither does null.
      assertTrue(resolver.isFrontendSource(" :frontend/x.js"));
      assertFalse(resolver.isFrontendSource("x.js") || resolver.isFrontendSource(null));
    }
  }

  private static FrontendResourceResolver resolver(Path dir, String... profiles) throws Exception {
    var env = new StandardEnvironment();
    env.setActiveProfiles(profiles);
    // With a null parent, the class loader does not fall back to the application's classpath, so
    // pattern lookups find the test's files rather than the build's manifest.
    return new FrontendResourceResolver(env, new PathMatchingResourcePatternResolver(
        new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)));
  }

  private static void write(Path vite, String file, String source) throws Exception {
    // Writes a one-entry manifest that maps src/main/frontend/<source> to file a. The resolver
    // keys it as :frontend/<source>, so source b gives :frontend/b.
    Files.writeString(vite.resolve(file),
        "{\"src/main/frontend/" + source + "\":{\"file\":\"a\"}}");
  }

  @Test
  void readsManifestFilesOnce(@TempDir Path dir) throws Exception {
    Path vite = Files.createDirectories(dir.resolve("resources/dist/.vite"));
    write(vite, "manifest.json", "a");
    // An unparsable file beside the others; init below still succeeds.
    Files.writeString(vite.resolve("manifest-bad.json"), "not json");
    var cached = resolver(dir);
    var local = resolver(dir, "local");
    // cached reads the manifests here, so manifest-b.json, written next, stays unseen by it.
    cached.init();
    write(vite, "manifest-b.json", "b");
    assertEquals(Set.of(":frontend/a"), cached.getManifest().keySet());
    // local was built before manifest-b.json existed yet lists b, so under the local profile the
    // manifests are read when asked for, not fixed at init.
    assertEquals(Set.of(":frontend/a", ":frontend/b"), local.getManifest().keySet());
    write(vite, "manifest-b.json", "a");
    // manifest-b.json now maps a again, which was already in manifest.json, so a source listed
    // twice makes init fail with IllegalStateException.
    assertThrows(IllegalStateException.class, resolver(dir)::init);
  }

}
