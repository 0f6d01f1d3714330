/*
 * Single-method generic contract that converts one Input value into one Output value.
 */
package id.xxx.module.utils;

public interface IMap<Input,Output> {
    Output map(Input input);
}
