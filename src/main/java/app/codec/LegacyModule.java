/*
 * Joins both module hooks in one deprecated type; ModuleLoader accepts only instances of it.
 */
package app.codec;

@Deprecated
public interface LegacyModule extends ComponentModule, ConfigModule {
}
