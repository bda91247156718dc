package ca.syberia.seed;

public class AbbreviationControl
{
}
