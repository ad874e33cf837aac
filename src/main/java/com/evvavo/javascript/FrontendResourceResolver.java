/*
 * Maps frontend source paths such as ":frontend/app/main.ts" to built JS and CSS paths under
 * "dist/" by reading every Vite manifest JSON file matched on the resource pattern.
 * readManifestFiles parses each file into a JsonNode, ViteManifest converts its entries into
 * FrontendResource values keyed by source path, and the results from all files are merged into one
 * immutable map. Outside the "local" profile the map is built once and memoized; init forces that
 * first build at startup.
 */
package com.evvavo.javascript;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Predicates;
import com.google.common.base.Suppliers;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import one.util.streamex.EntryStream;
import one.util.streamex.StreamEx;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.env.Environment;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.ResourcePatternResolver;
import org.springframework.stereotype.Service;

@Service
public class FrontendResourceResolver {

  private static final Logger LOGGER = LoggerFactory.getLogger(FrontendResourceResolver.class);

  private static final String MANIFEST_PATH = "/resources/dist/.vite/manifest*.json";
  /**
   * Manifest keys with this prefix are rewritten to SOURCE_PREFIX, e.g.
   * "src/main/frontend/app/main.ts" becomes ":frontend/app/main.ts"; keys without it are dropped.
   */
  private static final String MANIFEST_KEY_PREFIX = "src/main/frontend/";
  private static final String SOURCE_PREFIX = ":frontend/";
  private static final String TARGET_DIR = "dist/";

  private final ResourcePatternResolver resourceLoader;
  private final Environment springEnv;

  private final ObjectMapper objectMapper;
  /**
   * Suppliers.memoize runs readManifestFiles only on the first get and returns the same map
   * afterwards, so a manifest changed later is not seen unless the local profile is active.
   */
  private final Supplier<Map<String, FrontendResource>> manifest = Suppliers.memoize(
      this::readManifestFiles);

  @Inject
  public FrontendResourceResolver(
      Environment springEnv,
      ResourcePatternResolver resourceLoader) {
    this.resourceLoader = resourceLoader;
    this.springEnv = springEnv;
    this.objectMapper = new ObjectMapper();
  }

  @PostConstruct
  public void init() {
    // Building the map here makes a failing resource lookup throw IllegalStateException during
    // bean startup rather than on the first request.
    getManifest();
  }

  public Map<String, FrontendResource> getManifest() {
    // the local profile rereads the manifest files on every call instead of caching them
    if (springEnv.matchesProfiles("local")) {
      return readManifestFiles();
    }
    return manifest.get();
  }

  public Optional<FrontendResource> get(String sourcePath) {
    return Optional.ofNullable(getManifest().get(sourcePath));
  }

  public boolean isFrontendSource(String path) {
    // A null path is treated as empty and yields false; surrounding whitespace is ignored before
    // the prefix check.
    return Objects.requireNonNullElse(path, "").trim()
        .startsWith(SOURCE_PREFIX);
  }

  private Map<String, FrontendResource> readManifestFiles() {
    Resource[] resources;
    try {
      resources = resourceLoader.getResources(MANIFEST_PATH);
    } catch (IOException exc) {
      throw new IllegalStateException("Failed loading frontend manifest files", exc);
    }
    // Missing resources and files that fail to parse contribute nothing, but the same source path
    // appearing in two manifest files makes StreamEx's toImmutableMap throw.
    var manifest = StreamEx.of(resources)
        .filter(Resource::exists)
        .flatMap(this::readJson)
        .flatMapToEntry(json -> new ViteManifest(json).frontendResources())
        .toImmutableMap();
    LOGGER.info("readManifest - {}", manifest);
    return manifest;
  }

  private Stream<JsonNode> readJson(Resource resource) {
    try (InputStream is = resource.getInputStream()) {
      // A parse failure is logged and yields an empty stream, so one bad file does not stop the
      // others from loading.
      return Stream.ofNullable(objectMapper.readTree(is));
    } catch (IOException exc) {
      LOGGER.error("Failed reading JSON from resource [{}]", resource.getFilename(), exc);
      return Stream.empty();
    }
  }

  public record FrontendResource(String jsPath, List<String> cssPaths) {
  }

  static final class ViteManifest {

    private final JsonNode manifest;

    ViteManifest(JsonNode manifest) {
      this.manifest = manifest;
    }

    Map<String, FrontendResource> frontendResources() {
      // An entry is kept only if its key has the frontend prefix and it has a non-empty "file"
      // field; otherwise the partial mappings drop it.
      return EntryStream.of(manifest.fields())
          .mapToValue(ViteManifestEntry::new)
          .mapToKeyPartial((key, entry) -> entry.sourcePath())
          .mapToValuePartial((sourcePath, entry) -> entry.jsPath()
              .map(jsPath -> toFrontendResource(jsPath, entry)))
          .toImmutableMap();
    }

    private FrontendResource toFrontendResource(String jsPath, ViteManifestEntry entry) {
      // CSS from imported chunks comes first, depth-first, then the entry's own; distinct keeps
      // the first occurrence, e.g. A importing B gives ["dist/b.css", "dist/a.css"].
      var cssPaths = collectCssPaths(entry).distinct().toList();
      return new FrontendResource(jsPath, cssPaths);
    }

    private Stream<String> collectCssPaths(ViteManifestEntry entry) {
      return collectCssPaths(entry, new HashSet<>());
    }

    private Stream<String> collectCssPaths(ViteManifestEntry entry, Set<String> visited) {
      // already visited entries are skipped to stop on cyclic imports
      if (!visited.add(entry.key())) {
        return Stream.empty();
      }
      return StreamEx.of(entry.imports()
          .flatMap(k -> entry(k).stream())
          .flatMap(e -> collectCssPaths(e, visited)))
              .append(entry.cssPaths());
    }

    private Optional<ViteManifestEntry> entry(String key) {
      return Optional.ofNullable(manifest.get(key))
          .map(json -> new ViteManifestEntry(key, json));
    }

  }

  record ViteManifestEntry(String key, JsonNode json) {

    private static final String FIELD_FILE = "file";
    private static final String FIELD_CSS = "css";
    private static final String FIELD_IMPORTS = "imports";

    Optional<String> sourcePath() {
      return Optional.ofNullable(key)
          .filter(k -> k.startsWith(MANIFEST_KEY_PREFIX))
          .map(k -> k.replaceFirst(MANIFEST_KEY_PREFIX, SOURCE_PREFIX));
    }

    Optional<String> jsPath() {
      return getNode(FIELD_FILE)
          .map(this::toTargetPath);
    }

    Stream<String> cssPaths() {
      return getArray(FIELD_CSS)
          .map(this::toTargetPath)
          .filter(Objects::nonNull);
    }

    public Stream<String> imports() {
      return getArray(FIELD_IMPORTS)
          .map(JsonNode::asText)
          .filter(Predicates.not(String::isEmpty));
    }

    private Optional<JsonNode> getNode(String name) {
      return Optional.ofNullable(json.get(name));
    }

    private Stream<JsonNode> getArray(String fieldName) {
      return getNode(fieldName)
          .filter(JsonNode::isArray)
          .stream()
          .map(JsonNode::elements)
          .flatMap(StreamEx::of);
    }

    /**
     * Prefixes the node's text with the target directory, e.g. "assets/main-abc.js" becomes
     * "dist/assets/main-abc.js"; a null node or empty text gives null.
     */
    private String toTargetPath(JsonNode node) {
      return Optional.ofNullable(node)
          .map(JsonNode::asText)
          .filter(Predicates.not(String::isEmpty))
          .map(file -> TARGET_DIR + file)
          .orElse(null);
    }

  }

}
