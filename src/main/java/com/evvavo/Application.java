/*
 * Starts a Spring context that scans com.evvavo.javascript and takes its FrontendResourceResolver
 * from it. For each command-line argument it prints either the resolved resource or "no frontend
 * source". The try-with-resources closes the context once every argument has been printed.
 */
package com.evvavo;

import com.evvavo.javascript.FrontendResourceResolver;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan("com.evvavo.javascript")
public class Application {

  public static void main(String[] args) {
    try (var spring = new AnnotationConfigApplicationContext(Application.class)) {
      var resolver = spring.getBean(FrontendResourceResolver.class);
      for (String arg : args) {
        // get returns an Optional, so a name with the frontend prefix but no manifest entry, such
        // as ":frontend/none.js", prints "Optional.empty" rather than "no frontend source".
        System.out.println(arg + ": "
            + (resolver.isFrontendSource(arg) ? resolver.get(arg) : "no frontend source"));
      }
    }
  }

}
