import { AppRegistry } from 'react-native';

const App = () => null;

AppRegistry.registerComponent('example', () => App);
